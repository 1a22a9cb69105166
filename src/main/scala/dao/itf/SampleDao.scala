/*
 * Sample storage contract. The update takes an implicit Connection, so it runs on the caller's
 * connection instead of opening one.
 */
package dao.itf

import java.sql.Connection

import domain.output.OperationWithSample
import model.Sample

trait SampleDao {
  def find(qualitometerId: Int, sampleId: Int): Option[Sample]
  def findByOperation(qualitometer: Double, operation: Double): Option[Sample]
  def updateWithOperationWithConnection(operation: OperationWithSample)(implicit c: Connection): Int
}
