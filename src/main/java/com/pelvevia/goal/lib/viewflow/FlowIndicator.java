package com.pelvevia.goal.lib.viewflow;

/**
 * An indicator hears view switches and is bound to its ViewFlow through setViewFlow.
 */
public abstract interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
  public abstract void setViewFlow(ViewFlow viewFlow);

  public abstract void onScrolled(int h, int v, int oldh, int oldv);
}
