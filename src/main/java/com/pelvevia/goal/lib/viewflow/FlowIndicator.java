/*
 * Indicator for a ViewFlow, told its flow, switches and scroll offsets.
 */
package com.pelvevia.goal.lib.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
  void setViewFlow(ViewFlow viewFlow);

  void onScrolled(int h, int v, int oldh, int oldv);
}
