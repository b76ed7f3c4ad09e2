/*
 * Marker interface with no members.
 */
package app.spectrum;

public interface AnalysisView {

}
