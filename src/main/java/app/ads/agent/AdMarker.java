/*
 * Empty interface with no members, usable only as a type tag.
 */
package app.ads.agent;

public interface AdMarker {
}
