/*
 * Empty class with no fields or methods.
 */
package audio.model;

public class AudioStub {
}
