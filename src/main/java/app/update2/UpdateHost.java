/*
 * Declares no members; UpdateReminder stores its settings-screen target as this type.
 */
package app.update2;

public interface UpdateHost {

}
