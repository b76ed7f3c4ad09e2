/*
 * Adds nothing to the base class, so every default applies.
 */
package app.permission;

public class FallbackPermissionAdapter extends PermissionAdapter {
}
