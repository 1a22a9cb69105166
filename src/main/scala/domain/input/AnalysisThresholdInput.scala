/*
 * Drops the threshold id from a ParameterThreshold, keeping the parameter, min and max that
 * ERR_AQ_1 and ERR_AQ_2 compare.
 */
package domain.input

import model.ParameterThreshold

case class AnalysisThresholdInput(parameter: String, min: Option[Double], max: Option[Double])

object AnalysisThresholdInput {
  def toAnalysisThresholdInput(t: ParameterThreshold): AnalysisThresholdInput =
    AnalysisThresholdInput(t.parameter, t.min, t.max)
}
