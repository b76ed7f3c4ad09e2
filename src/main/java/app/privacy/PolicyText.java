/*
 * Holds a policy title and body as plain strings.
 */
package app.privacy;

public class PolicyText {
	public String title;

	public String body;
}
