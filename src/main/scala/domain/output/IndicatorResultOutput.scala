/*
 * Latest result of one parameter at one qualitometer, built by
 * AnormAnalysisDao.getIndicatorResults and written with Joda date Writes. The macro Writes leaves
 * out a None date or result instead of writing null.
 */
package domain.output

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{JsPath, Json, Reads, Writes}

case class IndicatorResultOutput(qualitometerId: Int, parameter: String, date: Option[DateTime], result: Option[Double])

object IndicatorResultOutput {
  implicit val writes: Writes[IndicatorResultOutput] = Json.writes[IndicatorResultOutput]

  /**
   * Reads a request into a (qualitometerId, parameters) tuple; both keys are required.
   */
  val indicatorResultsInputRead: Reads[(Int, Seq[String])] =
    ((JsPath \ "qualitometerId").read[Int] and (JsPath \ "parameters").read[Seq[String]]).tupled
}
