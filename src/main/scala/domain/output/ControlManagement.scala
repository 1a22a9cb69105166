/*
 * Turns one analysis, optionally with a threshold or its sample, into findings written as JSON
 * objects of code and message. Every rule funnels through control, which turns a Boolean into an
 * optional finding. Rules on two numbers use compare, which is false whenever either number is
 * missing, so absence is reported only by the rules built for it. Callers gather findings by
 * flattening the Options.
 */
package domain.output

import domain.input.AnalysisThresholdInput
import model.{Analysis, Sample}
import play.api.libs.json.{Json, Writes}

case class ControlManagement(code: String, message: String)

/**
 * The quality controls of an analysis: each gives Some(ControlManagement) only when its rule is
 * broken. A rule compares only the values that are present, except where it checks that one is
 * missing. Remark codes: 1 quantified, 2 below LD, 10 below LQ.
 */
object ControlManagement {
  implicit val writes: Writes[ControlManagement] = Json.writes[ControlManagement]

  /**
   * Curried so each rule states its code and message first and its condition after; true yields
   * the finding.
   */
  private def control(code: String, message: String)(broken: Boolean): Option[ControlManagement] =
    if (broken) Some(ControlManagement(code, message)) else None

  /**
   * Requires both values to be present. For example, compare(Some(0.9), Some(1.0))(_ < _) is true,
   * while compare(None, Some(1.0))(_ < _) is false.
   */
  private def compare(a: Option[Double], b: Option[Double])(rule: (Double, Double) => Boolean): Boolean =
    a.exists(x => b.exists(y => rule(x, y)))

  /**
   * The parameter check stops a threshold for another parameter from firing. Result 7 against max
   * 6 on 1340 fires; a result equal to max does not, because > is strict.
   */
  def ERR_AQ_1(threshold: AnalysisThresholdInput, analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_1", "Result above the threshold maximum")(
      threshold.parameter == analysis.parameter && compare(analysis.result, threshold.max)(_ > _))

  /**
   * Strict <, so a result equal to min passes, while result -1 against min 0 fires.
   */
  def ERR_AQ_2(threshold: AnalysisThresholdInput, analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_2", "Result below the threshold minimum")(
      threshold.parameter == analysis.parameter && compare(analysis.result, threshold.min)(_ < _))

  def ERR_AQ_3(analysis: Analysis): Option[ControlManagement] =
    // Remark 1 with no result fires. A missing remark never fires here; that case belongs to
    // ERR_AQ_5.
    control("ERR_AQ_3", "Quantified analysis without result")(analysis.remark.contains(1) && analysis.result.isEmpty)

  def ERR_AQ_4(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_4", "Result without unit")(analysis.result.isDefined && analysis.unit.isEmpty)

  def ERR_AQ_5(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_5", "No remark code")(analysis.remark.isEmpty)

  def ERR_AQ_6(analysis: Analysis): Option[ControlManagement] =
    // A result of exactly 0 passes, and a missing result never fires.
    control("ERR_AQ_6", "Negative result")(analysis.result.exists(_ < 0))

  def ERR_AQ_7(analysis: Analysis): Option[ControlManagement] =
    // lq 0.1 below ld 0.5 fires; equal limits pass.
    control("ERR_AQ_7", "Quantification limit below the detection limit")(compare(analysis.lq, analysis.ld)(_ < _))

  def ERR_AQ_8(analysis: Analysis): Option[ControlManagement] =
    // Remark 1 with result 0.9 and lq 1 fires; a result equal to lq passes.
    control("ERR_AQ_8", "Quantified result below the quantification limit")(
      analysis.remark.contains(1) && compare(analysis.result, analysis.lq)(_ < _))

  def ERR_AQ_9(analysis: Analysis): Option[ControlManagement] =
    // Exact Double inequality, so any difference fires. Remark 10 with result 2 and lq 1 fires;
    // result 1 passes.
    control("ERR_AQ_9", "Result below LQ differs from the quantification limit")(
      analysis.remark.contains(10) && compare(analysis.result, analysis.lq)(_ != _))

  def ERR_AQ_10(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_10", "Result below LD differs from the detection limit")(
      analysis.remark.contains(2) && compare(analysis.result, analysis.ld)(_ != _))

  def ERR_AQ_11(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_11", "No fraction")(analysis.fraction.isEmpty)

  def ERR_AQ_12(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_12", "No method")(analysis.method.isEmpty)

  def ERR_AQ_13(analysis: Analysis, sample: Sample): Option[ControlManagement] =
    // Compares full DateTime values, not calendar days. Analysis date 2024-02-01 before sample
    // date 2024-03-01 fires, and a missing date on either side gives no finding.
    control("ERR_AQ_13", "Analysis date before the sample date")(
      analysis.analysisDate.exists(date => sample.date.exists(date.isBefore(_))))

  def ERR_AQ_14(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_14", "No laboratory")(analysis.labo.isEmpty)

  def ERR_AQ_15(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_15", "No support")(analysis.support.isEmpty)

  def ERR_AQ_16(analysis: Analysis): Option[ControlManagement] =
    control("ERR_AQ_16", "No analysis date")(analysis.analysisDate.isEmpty)

  /**
   * The only rule that looks at the sample alone.
   */
  def ERR_AQ_17(sample: Sample): Option[ControlManagement] =
    control("ERR_AQ_17", "No sample date")(sample.date.isEmpty)
}
