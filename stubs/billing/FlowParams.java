/*
 * Stand-in for Play Billing's BillingFlowParams, whose builder the bridge has inlined.
 */
package billing;

import java.util.ArrayList;
import java.util.List;

import update.UpdateParams;

public final class FlowParams {
  public boolean fromPackage;
  public UpdateParams updateParams;
  public ArrayList extraParams;
  public List productDetailsParamsList;
}
