/*
 * Empty type with no fields or methods, in the billing event package.
 */
package app.billing.event;

public class ProductChangedEvent {
}
