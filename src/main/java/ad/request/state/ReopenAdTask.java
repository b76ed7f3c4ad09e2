/*
 * Implements AdMarker while declaring no members of its own.
 */
package ad.request.state;

import app.ads.agent.AdMarker;

public class ReopenAdTask implements AdMarker {
}
