/*
 * Carries three required integer ids and an optional threshold id, parsed from JSON by the
 * companion's implicit Reads.
 */
package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

case class AnalysisInput(qualitometerId: Int,
                         analysisId: Int,
                         sampleId: Int,
                         thresholdId: Option[Int])

object AnalysisInput {
  /**
   * An absent or null thresholdId gives None, while any missing or non-integer required id makes
   * the whole read fail.
   */
  implicit val reads: Reads[AnalysisInput] = (
    (JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "analysisId").read[Int] and
      (JsPath \ "sampleId").read[Int] and
      (JsPath \ "thresholdId").readNullable[Int])(AnalysisInput.apply _)
}
