/*
 * Reads analyses from per-qualitometer tables whose names come from
 * AnormOperationDao.analysesTable(code), and maps the rows to Analysis or IndicatorResultOutput.
 * Table names are spliced into the SQL text, while values go through bound placeholders. Each
 * method opens its own connection with database.withConnection.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import dao.AnormOperationDao.analysesTable
import dao.itf.AnalysisDao
import domain.output.IndicatorResultOutput
import fr.aquasys.daeau.quality.itf.Qualitometer
import model.Analysis
import org.joda.time.DateTime
import play.api.db.Database

import scala.util.Try

class AnormAnalysisDao @Inject()(database: Database) extends AnalysisDao {
  /**
   * Matches on both the analysis number and the sample number. singleOpt gives None when no row
   * matches and fails when more than one row does.
   */
  override def get(code: String, analysisId: Int, sampleId: Int): Option[Analysis] = database.withConnection {
    implicit c =>
      SQL(s"SELECT * FROM ${analysesTable(code)} WHERE numanalyse={analysisId} AND numprelevement={sampleId}")
        .on('analysisId -> analysisId, 'sampleId -> sampleId)
        .as(Analysis.parser.singleOpt)
  }

  /** A qualitometer without an analyses table has no detection. */
  override def getStationByParameters(qualitometers: Seq[Qualitometer], parameters: Seq[String]): Seq[Int] =
    // Runs one probe per qualitometer, all on a single shared connection. Try turns any failing
    // query into false and drops that station. LIMIT 1 stops at the first row with remark 1 for
    // any listed parameter, so one quantified row is enough to keep the station.
    database.withConnection { implicit c =>
      qualitometers.filter(qualitometer => Try(
        SQL(s"SELECT 1 FROM ${analysesTable(qualitometer.code)} WHERE codeparametre IN ({parameters}) AND coderemarque=1 LIMIT 1")
          .on('parameters -> parameters)
          .as(scalar[Int].singleOpt).isDefined).getOrElse(false)
      ).map(_.id)
    }

  override def getIndicatorResults(qualitometerId: Int, code: String, parameters: Seq[String]): Seq[IndicatorResultOutput] =
    database.withConnection { implicit c =>
      // DISTINCT ON keeps the first row per parameter in ORDER BY order, so each parameter yields
      // its latest analysis date, with undated rows last. For example, 1340 rows dated 2024-02-01
      // (result 7) and 2024-03-04 (result 2) give 2024-03-04 and 2. Parameters with no row are
      // absent.
      SQL(s"""SELECT DISTINCT ON (codeparametre) codeparametre, dateanalyse, resultat FROM ${analysesTable(code)}
              WHERE codeparametre IN ({parameters}) ORDER BY codeparametre, dateanalyse DESC NULLS LAST""")
        .on('parameters -> parameters)
        .as(RowParser(row => Success(IndicatorResultOutput(qualitometerId, row[String]("codeparametre"),
          row[Option[DateTime]]("dateanalyse"), row[Option[Double]]("resultat")))).*)
    }
}
