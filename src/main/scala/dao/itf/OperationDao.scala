/*
 * Operation storage contract, built in Main as AnormOperationDao around the shared sample DAO.
 * Methods mix Operation, OperationSieau and OperationWithSample, and ids appear as both Int and
 * Double, so callers must convert to the type each signature asks for. setUpdateDateAndLogin takes
 * the caller's Connection implicitly, so it can run on the same connection as the caller's other
 * writes.
 */
package dao.itf

import java.sql.Connection

import domain.input.OperationValidationInput
import domain.output.OperationWithSample
import model.{Operation, OperationSieau}
import org.joda.time.DateTime

trait OperationDao {
  def find(idOperation: Int, idStation: Double): Option[OperationSieau]
  def getAll(stationsId: Seq[Double]): Seq[Operation]
  def find(idQualito: Double): Seq[OperationSieau]
  def insert(operation: Operation): Option[Double]
  def update(field: String, value: Any, id: Double, qualitometer: Double): Unit
  def getOperation(qualitometer: Int, operationId: Double): Option[OperationSieau]
  def createOperation(operation: OperationSieau, user: String): (Double, Int)
  def updateOperation(operation: OperationWithSample, user: String): Int
  def deleteOperation(qualitometer: Int, operationId: Double): Int
  /**
   * The two findByDate overloads are told apart by argument types: a required start with producer
   * and support, or an optional start and end range.
   */
  def findByDate(start: DateTime, hour: Option[DateTime], producer: Double, support: Double, qualitometerId: Double): Option[Operation]
  def findByDate(start: Option[DateTime], end: Option[DateTime], qualitometerId: Double): Seq[Operation]
  def getLastOperation(bssCode: String): Option[Operation]
  def applyOperationsValidation(inputs: Seq[OperationValidationInput]): Int
  def setUpdateDateAndLogin(qualitometer: Double, operationId: Double, user: String)(implicit c: Connection): Int
}
