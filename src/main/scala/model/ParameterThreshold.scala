/*
 * One parameter's min and max within a threshold, read from seuils_parametres. codeseuil and
 * codeparametre must be non-NULL. A NULL bound becomes None, and then ERR_AQ_1 or ERR_AQ_2 can't
 * fire.
 */
package model

import anorm.{RowParser, Success}

case class ParameterThreshold(thresholdId: Int, parameter: String, min: Option[Double], max: Option[Double])

object ParameterThreshold {
  val parser: RowParser[ParameterThreshold] = RowParser(row => Success(ParameterThreshold(row[Int]("codeseuil"),
    row[String]("codeparametre"), row[Option[Double]]("valeurmin"), row[Option[Double]]("valeurmax"))))
}
