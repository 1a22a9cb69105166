/*
 * Compact operation row with a required id, start date and qualitometer. It also holds JSON
 * readers for the ids that requests send.
 */
package model

import anorm.{RowParser, Success}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * qualitometer has no default and comes after the defaulted fields, so a caller relying on the
 * defaults must pass it by name.
 */
case class Operation(id: Double,
                     dateStart: DateTime,
                     hourStart: Option[DateTime],
                     dateEnd: Option[DateTime] = None,
                     hourEnd: Option[DateTime] = None,
                     comment: Option[String] = None,
                     point: Option[Double] = None,
                     producer: Option[Double] = None,
                     support: Option[Double] = None,
                     qualification: Option[Double] = None,
                     status: Option[Double] = None,
                     localization: Option[String] = None,
                     qualitometer: Double)

object Operation {
  /**
   * support reads supportbiologique, the same column OperationSieau uses. codeoperation, datedebut
   * and codequalitometre must be non-NULL or parsing the row fails.
   */
  val parser: RowParser[Operation] = RowParser(row => Success(Operation(row[Double]("codeoperation"),
    row[DateTime]("datedebut"), row[Option[DateTime]]("heuredebut"), row[Option[DateTime]]("datefin"),
    row[Option[DateTime]]("heurefin"), row[Option[String]]("commentaires"), row[Option[Double]]("codepoint"),
    row[Option[Double]]("codeproducteur"), row[Option[Double]]("supportbiologique"),
    row[Option[Double]]("qualification"), row[Option[Double]]("statut"), row[Option[String]]("localisation"),
    row[Double]("codequalitometre"))))

  /**
   * Yields the pair (operationId, qualitometerId) in that order; both must be JSON integers.
   */
  val operationReads: Reads[(Int, Int)] =
    ((JsPath \ "operationId").read[Int] and (JsPath \ "qualitometerId").read[Int]).tupled

  /**
   * Reads qualitometerId as a Double, whereas operationReads reads it as an Int.
   */
  val qualitometerReads: Reads[Double] = (JsPath \ "qualitometerId").read[Double]
}
