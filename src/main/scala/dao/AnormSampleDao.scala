/*
 * Reads and updates rows of prelevements, mapped through Sample.parser. The two finders open their
 * own connection. The update runs on a Connection the caller passes in, so it executes alongside
 * the caller's other statements on that connection.
 */
package dao

import java.sql.Connection
import javax.inject.Inject

import anorm._
import dao.itf.SampleDao
import domain.output.OperationWithSample
import model.Sample
import play.api.db.Database

class AnormSampleDao @Inject()(database: Database) extends SampleDao {
  override def find(qualitometerId: Int, sampleId: Int): Option[Sample] = database.withConnection { implicit c =>
    SQL"SELECT * FROM prelevements WHERE codequalitometre=$qualitometerId AND numprelevement=$sampleId"
      .as(Sample.parser.singleOpt)
  }

  /**
   * LIMIT 1 keeps a single row when several samples share the operation; with no ORDER BY, which
   * row that is isn't fixed.
   */
  override def findByOperation(qualitometer: Double, operation: Double): Option[Sample] = database.withConnection {
    implicit c =>
      SQL"SELECT * FROM prelevements WHERE codequalitometre=$qualitometer AND codeoperation=$operation LIMIT 1"
        .as(Sample.parser.singleOpt)
  }

  /**
   * Returns the updated row count. When the operation carries no sample it returns 0 without
   * running SQL. All four columns are overwritten, so a None field is written as NULL.
   */
  override def updateWithOperationWithConnection(operation: OperationWithSample)(implicit c: Connection): Int =
    operation.sample.map(sample =>
      SQL"""UPDATE prelevements SET dateprelevement=${sample.date.map(_.toDate)},
              codeproducteurprincipal=${sample.producer}, codelaboprincipal=${sample.labo},
              codesupportprincipal=${sample.support}
            WHERE codequalitometre=${operation.qualitometer} AND codeoperation=${operation.id} AND numprelevement=${sample.id}"""
        .executeUpdate()).getOrElse(0)
}
