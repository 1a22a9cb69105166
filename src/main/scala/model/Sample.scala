/*
 * A row of prelevements, read by column name and converted to and from JSON by a macro Format with
 * Joda dates.
 */
package model

import anorm.{RowParser, Success}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Format, Json}

case class Sample(qualitometer: Double,
                  operation: Double,
                  id: Double,
                  date: Option[DateTime],
                  producer: Option[Double],
                  labo: Option[Double],
                  support: Option[Double])

object Sample {
  /**
   * A NULL codequalitometre, codeoperation or numprelevement fails the row; the other columns
   * become None when NULL.
   */
  val parser: RowParser[Sample] = RowParser(row => Success(Sample(row[Double]("codequalitometre"),
    row[Double]("codeoperation"), row[Double]("numprelevement"), row[Option[DateTime]]("dateprelevement"),
    row[Option[Double]]("codeproducteurprincipal"), row[Option[Double]]("codelaboprincipal"),
    row[Option[Double]]("codesupportprincipal"))))

  /**
   * JSON keys are the case class field names, not the column names. OperationWithSample uses this
   * implicit when it reads and writes its sample.
   */
  implicit val format: Format[Sample] = Json.format[Sample]
}
