/*
 * Maps one row of an analyses table to Analysis by column name, for AnormAnalysisDao.get and the
 * ControlManagement rules.
 */
package model

import anorm.{RowParser, Success}
import org.joda.time.DateTime

/**
 * A row of a qualitometer's analyses table. Remark codes: 1 quantified, 2 below the detection
 * limit (LD), 10 below the quantification limit (LQ).
 */
case class Analysis(sample: Double,
                    id: Double,
                    qualitometer: Option[Double],
                    parameter: String,
                    result: Option[Double],
                    unit: Option[String],
                    remark: Option[Double],
                    lq: Option[Double],
                    ld: Option[Double],
                    fraction: Option[Double],
                    method: Option[Double],
                    analysisDate: Option[DateTime],
                    producer: Option[Double],
                    labo: Option[Double],
                    status: Option[Double],
                    qualification: Option[Double],
                    support: Option[Double])

object Analysis {
  /**
   * Columns are looked up by name, so other columns of SELECT * are ignored. A NULL
   * numprelevement, numanalyse or codeparametre raises an error while the row is parsed. Every
   * other column is Option, so NULL becomes None.
   */
  val parser: RowParser[Analysis] = RowParser(row => Success(Analysis(row[Double]("numprelevement"),
    row[Double]("numanalyse"), row[Option[Double]]("codequalitometre"), row[String]("codeparametre"),
    row[Option[Double]]("resultat"), row[Option[String]]("codeunite"), row[Option[Double]]("coderemarque"),
    row[Option[Double]]("lq"), row[Option[Double]]("ld"), row[Option[Double]]("codefraction"),
    row[Option[Double]]("codemethode"), row[Option[DateTime]]("dateanalyse"), row[Option[Double]]("codeproducteur"),
    row[Option[Double]]("codelabo"), row[Option[Double]]("statutmesure"), row[Option[Double]]("codequalification"),
    row[Option[Double]]("codesupport"))))
}
