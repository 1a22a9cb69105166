/*
 * Looks up the per-parameter min and max rows of one threshold.
 */
package dao.itf

import model.ParameterThreshold

trait ThresholdDao {
  def findParameterThresholds(thresholdId: Int): Seq[ParameterThreshold]
}
