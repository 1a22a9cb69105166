/*
 * JSON body for an operation, read with Joda date Reads. dateStart and qualitometer are required,
 * so a body missing either fails; hourStart and point become None when absent.
 */
package domain.input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{Json, Reads}

case class OperationInput(dateStart: DateTime, hourStart: Option[DateTime], qualitometer: Double, point: Option[Double])

object OperationInput {
  implicit val reads: Reads[OperationInput] = Json.reads[OperationInput]
}
