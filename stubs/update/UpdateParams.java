/*
 * Stand-in for Play Billing's BillingFlowParams.SubscriptionUpdateParams (no update: a new purchase).
 */
package update;

public final class UpdateParams {
}
