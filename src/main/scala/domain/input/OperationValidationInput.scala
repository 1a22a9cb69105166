/*
 * One entry of a validation request. It names an operation by qualitometer id and operation id,
 * plus the qualitometer code, and carries optional producer, labo, status, qualification and
 * support values.
 */
package domain.input

import play.api.libs.json.{Json, Reads}

case class OperationValidationInput(qualitometerId: Double,
                                    operationId: Double,
                                    qualitometerCode: String,
                                    producer: Option[Double],
                                    labo: Option[Double],
                                    status: Option[Double],
                                    qualification: Option[Double],
                                    support: Option[Double])

object OperationValidationInput {
  /**
   * Not implicit, so callers must pass it explicitly. It reads a whole JSON array, and one
   * malformed element fails the entire Seq.
   */
  val reads: Reads[Seq[OperationValidationInput]] = Reads.seq(Json.reads[OperationValidationInput])
}
