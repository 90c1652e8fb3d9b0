/*
 * Stand-in for Play Billing's PendingPurchasesParams (pending one-time purchases enabled).
 */
package purchases;

public final class PendingPurchasesParams {
}
