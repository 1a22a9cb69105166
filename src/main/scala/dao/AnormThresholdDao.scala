/*
 * Loads every parameter row of one threshold from seuils_parametres on its own connection. An
 * unknown threshold id gives an empty Seq, not an error.
 */
package dao

import javax.inject.Inject

import anorm._
import dao.itf.ThresholdDao
import model.ParameterThreshold
import play.api.db.Database

class AnormThresholdDao @Inject()(database: Database) extends ThresholdDao {
  override def findParameterThresholds(thresholdId: Int): Seq[ParameterThreshold] = database.withConnection {
    implicit c => SQL"SELECT * FROM seuils_parametres WHERE codeseuil=$thresholdId".as(ParameterThreshold.parser.*)
  }
}
