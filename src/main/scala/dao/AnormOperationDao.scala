/*
 * Reads and writes sampling operations in qualitometres_points_operations through Anorm, where
 * each row is keyed by a qualitometer code plus an operation number that is unique only within
 * that qualitometer. New numbers come from the current maximum for the qualitometer plus one.
 * Validation writes the same values across three tables: the operation row, its row in
 * prelevements, and the per-qualitometer analyses table named by the companion object. Full
 * updates let the injected SampleDao write the sample on the same connection before the operation
 * row is rewritten.
 */
package dao

import java.sql.Connection
import java.util.Locale

import anorm.SqlParser.scalar
import javax.inject.Inject
import anorm._
import dao.AnormOperationDao.analysesTable
import dao.itf.{OperationDao, SampleDao}
import domain.input.OperationValidationInput
import domain.output.OperationWithSample
import model.{Operation, OperationSieau}
import org.joda.time.DateTime
import play.api.db.Database

import scala.collection.mutable.ListBuffer
import scala.util.{Failure, Success, Try}

/**
 * Every method borrows its own connection or transaction from the injected Database, except
 * setUpdateDateAndLogin, which runs on the connection its caller passes in and so joins the
 * caller's transaction.
 */
class AnormOperationDao @Inject()(database: Database, sampleDao: SampleDao) extends OperationDao {
  /**
    * Find an operation of a given station
    *
    * @param idOperation operation id
    * @param idStation   qualitometer id
    * @return the operation, if any
    */
  override def find(idOperation: Int, idStation: Double): Option[OperationSieau] = {
    // The connection is released when the block ends; singleOpt gives None when nothing matches
    // and fails if several rows match the pair.
    database.withConnection {
      implicit c =>
        SQL"""
           select * from qualitometres_points_operations where codequalitometre = $idStation and codeoperation = $idOperation
           """.as(OperationSieau.parser.singleOpt)
    }
  }

  override def getAll(stationsId: Seq[Double]): Seq[Operation] = {
    database.withConnection {
      implicit c =>
        // Anorm expands the interpolated Seq into one bound parameter per station inside the in
        // list.
        SQL"""
           select * from qualitometres_points_operations where codequalitometre in ($stationsId)
           """.as(Operation.parser.*)
    }
  }

  /**
    * Find all operations of a given qualitometer
    *
    * @param idQualito qualitometer id
    * @return the operations of the qualitometer
    */
  override def find(idQualito: Double): Seq[OperationSieau] = {
    // Returns an empty Seq when the qualitometer has no operations.
    database.withConnection {
      implicit c =>
        SQL"""
           select * from qualitometres_points_operations where codequalitometre = $idQualito
           """.as(OperationSieau.parser.*)
    }
  }

  /**
    * Insert an operation unless one with the same date, hour, producer and support already exists
    *
    * @param operation operation to be inserted
    * @return the id of the new operation, if it was inserted
    */
  override def insert(operation: Operation): Option[Double] = {
    (for (producer <- operation.producer; support <- operation.support;
          duplicate <- findByDate(operation.dateStart, operation.hourStart, producer, support, operation.qualitometer)) yield duplicate) match {
      // A matching operation already exists, so nothing is written. The check runs only when both
      // producer and support are set; if either is None the for yields None and the insert goes
      // ahead without any duplicate check.
      case Some(_) => None
      case None =>
        database.withConnection {
          implicit c =>
            // Numbers are allocated per qualitometer: with operations 3 and 7 stored, max is 7 and
            // the new one gets 8; coalesce turns an empty qualitometer's null max into 0, so its
            // first operation gets 1.
            SQL("select coalesce(max(codeoperation),0) from qualitometres_points_operations where codequalitometre={qualitometre}")
              .on('qualitometre -> operation.qualitometer)().head match {
              // Only a Double key is matched; any other column type falls to the last case and
              // returns None without inserting.
              case Row(pk: Double) =>
                val newId = pk + 1
                // Optional times map to java.util.Date so that None binds as SQL null.
                val hourStart = operation.hourStart.map(_.toDate)
                val end = operation.dateEnd.map(_.toDate)
                val hourEnd = operation.hourEnd.map(_.toDate)
                SQL"""
                insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut,
                                                            heuredebut, datefin,heurefin, commentaires,
                                                            codepoint, codeproducteur,supportbiologique,
                                                            qualification, statut, localisation)
                 values (${operation.qualitometer},${newId},${operation.dateStart.toDate},${hourStart},${end},${hourEnd},
                        ${operation.comment}, ${operation.point}, ${operation.producer}, ${operation.support},
                        ${operation.qualification}, ${operation.status}, ${operation.localization})
              """.execute()
                // The caller receives the number allocated above, not a value read back from the
                // table.
                Some(newId)
              case _ => None
            }
        }
    }
  }

  /**
    * Update an operation
    *
    * @param field field to be updated
    * @param value the new value
    * @param id    id of the operation
    * @param qualitometer qualitometer id
    */
  override def update(field: String, value: Any, id: Double, qualitometer: Double): Unit = {
    // Unlike the other writers, this one bumps neither datemaj nor loginmaj.
    database.withConnection {
      implicit c =>
        // Converts the untyped value into a bindable parameter, with DateTime turned into
        // java.util.Date. Any type not listed here throws a MatchError before the query runs.
        val realValue = value match {
          case i: Int => ParameterValue.toParameterValue(i)
          case s: String => ParameterValue.toParameterValue(s)
          case d: Long => ParameterValue.toParameterValue(d)
          case d: Double => ParameterValue.toParameterValue(d)
          case d: DateTime => ParameterValue.toParameterValue(d.toDate)
        }
        // The #$ form splices field into the SQL text verbatim as the column name, while realValue
        // and the keys stay bound parameters.
        SQL"""
        update qualitometres_points_operations set #$field=$realValue where codeoperation=$id and codequalitometre=$qualitometer
        """.execute()
    }
  }

  override def getOperation(qualitometer: Int, operationId: Double): Option[OperationSieau] = {
    database.withConnection { implicit c =>
      // LIMIT 1 keeps singleOpt from ever seeing more than one row.
      SQL"SELECT * from qualitometres_points_operations WHERE codequalitometre=$qualitometer AND codeoperation = $operationId LIMIT 1"
      .as(OperationSieau.parser.singleOpt)
    }
  }

  override def createOperation(operation: OperationSieau, user: String): (Double, Int) = {
    // The transaction commits the number lookup and the insert together, or neither.
    database.withTransaction {
      implicit c =>
        // The query already adds one to the maximum; getOrElse(1) covers the case where it yields
        // no value at all.
        val newId: Double = SQL"SELECT coalesce(max(codeoperation), 0) + 1 from qualitometres_points_operations WHERE codequalitometre=${operation.qualitometer}"
          .as(scalar[Double].singleOpt)
          .getOrElse(1)

        // datemaj is stamped with the current time and loginmaj with user; the tuple returns the
        // allocated number and the affected row count, which is 1 on success.
        val result = SQL"""INSERT INTO qualitometres_points_operations (codequalitometre,codeoperation,datedebut,heuredebut,datefin,heurefin,longeur,largeurmoyenne,interpretation,
                   qualification,statut,commentaires,modeconservationprincipal,modeconservationsecondaire,superficiemouillee,situationparticuliere,codepoint,codedeterminateur,
                   codeproducteur,codepreleveur,supportbiologique,protocolebiologique,vitesse,ombrag,continu,commentaireresultat,microprelevement,saisonnalite,localisation,
                   contactproducteur,contactpreleveur,contactdeterminateur,methodeanalyse,accreditation,bancarisationautorise,codecampagne,datemaj,loginmaj) values (
                          ${operation.qualitometer},
                          $newId,
                          ${operation.dateStart.map(_.toDate)},
                          ${operation.hourStart.map(_.toDate)},
                          ${operation.dateEnd.map(_.toDate)},
                          ${operation.hourEnd.map(_.toDate)},
                          ${operation.length},
                          ${operation.averageWidth},
                          ${operation.interpretation},
                          ${operation.qualification},
                          ${operation.status},
                          ${operation.comment},
                          ${operation.principalConservationMode},
                          ${operation.secondConservationMode},
                          ${operation.wetArea},
                          ${operation.particularSituation},
                          ${operation.point},
                          ${operation.determiner},
                          ${operation.producer},
                          ${operation.sampler},
                          ${operation.support},
                          ${operation.biologicalProtocol},
                          ${operation.speed},
                          ${operation.shady},
                          ${operation.continue},
                          ${operation.resultComment},
                          ${operation.microSampling},
                          ${operation.seasonality},
                          ${operation.localization},
                          ${operation.producerContact},
                          ${operation.samplerContact},
                          ${operation.determinerContact},
                          ${operation.analysisMethod},
                          ${operation.accreditation},
                          ${operation.bankingAuthorization},
                          ${operation.campaignCode},
                          ${new DateTime().toDate},
                          $user
                          )
          """.executeUpdate()
        (newId, result)
    }
  }

  /**
   * Both updates share one connection: the sample part goes through SampleDao first, then the
   * operation row is rewritten. The result adds the two row counts.
   */
  override def updateOperation(operation: OperationWithSample, user: String): Int = database.withConnection {
    implicit c =>
      // Every column is overwritten, so a None field clears the stored value rather than keeping
      // it.
      sampleDao.updateWithOperationWithConnection(operation) +
        SQL"""UPDATE qualitometres_points_operations SET
             datedebut = ${operation.dateStart.map(_.toDate)},
             heuredebut = ${operation.hourStart.map(_.toDate)},
             datefin = ${operation.dateEnd.map(_.toDate)},
             heurefin = ${operation.hourEnd.map(_.toDate)},
             longeur = ${operation.length},
             largeurmoyenne = ${operation.averageWidth},
             interpretation = ${operation.interpretation},
             qualification = ${operation.qualification},
             statut = ${operation.status},
             commentaires = ${operation.comment},
             modeconservationprincipal = ${operation.principalConservationMode},
             modeconservationsecondaire = ${operation.secondConservationMode},
             superficiemouillee = ${operation.wetArea},
             situationparticuliere = ${operation.particularSituation},
             codepoint = ${operation.point},
             codedeterminateur = ${operation.determiner},
             codeproducteur = ${operation.producer},
             codepreleveur = ${operation.sampler},
             supportbiologique = ${operation.support},
             protocolebiologique = ${operation.biologicalProtocol},
             vitesse = ${operation.speed},
             ombrag = ${operation.shady},
             continu = ${operation.continue},
             commentaireresultat = ${operation.resultComment},
             microprelevement = ${operation.microSampling},
             saisonnalite = ${operation.seasonality},
             localisation = ${operation.localization},
             contactproducteur = ${operation.producerContact},
             contactpreleveur = ${operation.samplerContact},
             contactdeterminateur = ${operation.determinerContact},
             methodeanalyse = ${operation.analysisMethod},
             accreditation = ${operation.accreditation},
             bancarisationautorise = ${operation.bankingAuthorization},
             codecampagne = ${operation.campaignCode},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user
           WHERE codequalitometre=${operation.qualitometer} AND codeoperation = ${operation.id}
           """.executeUpdate()
  }

  /**
   * Returns the number of deleted rows, 0 when no operation has that pair.
   */
  override def deleteOperation(qualitometer: Int, operationId: Double): Int = {
    database.withConnection { implicit c =>
      SQL"DELETE from qualitometres_points_operations WHERE codequalitometre=$qualitometer AND codeoperation = $operationId"
      .executeUpdate()
    }
  }

  /**
   * Used by insert to spot duplicates before a new number is allocated.
   */
  override def findByDate(start: DateTime, hour: Option[DateTime], producer: Double, support: Double, qualitometerId: Double): Option[Operation] = database.withConnection {
    implicit c =>
      val startHour = hour.map(_.toDate)
      // "is not distinct from" treats two nulls as equal, so a missing hour matches a stored null
      // heuredebut, which plain = would never match.
      SQL("select * from qualitometres_points_operations where codequalitometre={qualitometer} and " +
        "datedebut={start} and heuredebut is not distinct from {hour} and codeproducteur={producer} and " +
        "supportbiologique={support} limit 1")
        .on(
          'qualitometer -> qualitometerId,
          'start -> start.toDate,
          'hour -> startHour,
          'producer -> producer,
          'support -> support
        )
        .as(Operation.parser.singleOpt)
  }

  override def findByDate(start: Option[DateTime], end: Option[DateTime], qualitometerId: Double): Seq[Operation] = {
    // A missing start falls back to the Unix epoch (DateTime(0)), so in practice there is no lower
    // bound.
    val startDate = start.map(_.toDate).getOrElse(new DateTime(0).toDate)
    database.withConnection {
      implicit c =>
        end match {
          // Both bounds are inclusive on datedebut.
          case Some(e) =>
            val endDate = e.toDate
            SQL"""
                    select * from qualitometres_points_operations where codequalitometre=$qualitometerId and
                    datedebut>=$startDate and datedebut <= $endDate""".as(Operation.parser.*)
          // Without an end, every operation from the start date onward is returned.
          case None =>
            SQL"""
                    select * from qualitometres_points_operations where codequalitometre=$qualitometerId and
                    datedebut>=$startDate""".as(Operation.parser.*)
        }
    }
  }

  override def getLastOperation(bssCode: String): Option[Operation] = {
    database.withConnection {
      implicit c =>
        // Takes the qualitometer code from the first row of that code's analyses table, then the
        // operation with the latest datedebut there. single throws when no row matches, and Try
        // turns that, or any SQL error such as a missing analyses table, into None.
        Try(
          SQL("select * from qualitometres_points_operations where datedebut=" +
            s"(select max(datedebut) from qualitometres_points_operations where codequalitometre=(select codequalitometre from ${analysesTable(bssCode)} limit 1))" +
            s" and codequalitometre=(select codequalitometre from ${analysesTable(bssCode)} limit 1) limit 1"
          )
            .as(Operation.parser.single)
        ).toOption
    }
  }

  override def applyOperationsValidation(inputs: Seq[OperationValidationInput]): Int = {
    // A single transaction covers all inputs; the result is the sum, over inputs, of rows changed
    // in all three tables.
    database.withTransaction { implicit c =>
      inputs.map(input => {
        // Prepare all queries
        val sample = ListBuffer[String]()
        val operation = ListBuffer[String]()
        val analysis = ListBuffer[String]()
        val sampleValues = ListBuffer[NamedParameter]()
        val operationValues = ListBuffer[NamedParameter]()
        val analysisValues = ListBuffer[NamedParameter]()
        if (input.producer.isDefined) {
          val value: NamedParameter = "producer" -> input.producer.get
          sample += "codeproducteurprincipal={producer}"
          operation += "codeproducteur={producer}"
          analysis += "codeproducteur={producer}"
          sampleValues += value
          operationValues += value
          analysisValues += value
        }
        // Laboratory has no column in the operation table, so it only reaches samples and
        // analyses.
        if (input.labo.isDefined) {
          val value: NamedParameter = "labo" -> input.labo.get
          sample += "codelaboprincipal={labo}"
          analysis += "codelabo={labo}"
          sampleValues += value
          analysisValues += value
        }
        if (input.status.isDefined) {
          val value: NamedParameter = "status" -> input.status.get
          operation += "statut={status}"
          analysis += "statutmesure={status}"
          operationValues += value
          analysisValues += value
        }
        if (input.qualification.isDefined) {
          val value: NamedParameter = "qualification" -> input.qualification.get
          operation += "qualification={qualification}"
          analysis += "codequalification={qualification}"
          operationValues += value
          analysisValues += value
        }
        if (input.support.isDefined) {
          val value: NamedParameter = "support" -> input.support.get
          sample += "codesupportprincipal={support}"
          operation += "supportbiologique={support}"
          analysis += "codesupport={support}"
          sampleValues += value
          operationValues += value
          analysisValues += value
        }
        // Appended to every table's parameter list because all three WHERE clauses use these two
        // keys.
        val keys = Seq[NamedParameter]("qualitometerId" -> input.qualitometerId, "operationId" -> input.operationId)
        // Apply queries
        var res = 0
        // A table gets no UPDATE when no field maps to it, since an empty SET list would be
        // invalid SQL.
        if (operation.nonEmpty) {
          res += SQL(s"UPDATE qualitometres_points_operations SET ${operation.mkString(",")} WHERE codequalitometre={qualitometerId} AND codeoperation={operationId}")
          .on(operationValues ++ keys: _*)
          .executeUpdate()
        }
        if (sample.nonEmpty) {
          // Samples are matched on the same qualitometer and operation pair as the operation row.
          res += SQL(s"UPDATE prelevements SET ${sample.mkString(",")} WHERE codequalitometre={qualitometerId} AND codeoperation={operationId}")
          .on(sampleValues ++ keys: _*)
          .executeUpdate()
        }
        // Analysis part, under a savepoint so that a failure only rolls back this update
        val save = c.setSavepoint()
        Try {
          // The table name comes from input.qualitometerCode, while the rows are located through
          // the first sample found for the operation.
          SQL(s"""UPDATE ${analysesTable(input.qualitometerCode)} SET ${analysis.mkString(",")}
                     WHERE numprelevement=(SELECT numprelevement FROM prelevements WHERE codequalitometre={qualitometerId} AND codeoperation={operationId} LIMIT 1)""")
          .on(analysisValues ++ keys: _*)
          .executeUpdate()
        } match {
          // Releasing the savepoint keeps the changes and adds their row count to this input's
          // total.
          case Success(value) =>
            c.releaseSavepoint(save)
            res += value
          // The error is printed and swallowed; this input counts only its operation and sample
          // rows, and processing moves on to the next input.
          case Failure(e) =>
            println("error on analysis")
            println(e.getMessage)
            c.rollback(save)
        }

        // This input's row count, which the outer sum adds to the others.
        res
        // Sum them all
      }).sum
    }
  }

  /**
   * Returns 1 when the operation exists and 0 otherwise; nothing is committed here, which is left
   * to the owner of c.
   */
  override def setUpdateDateAndLogin(qualitometer: Double, operationId: Double, user: String)(implicit c: Connection): Int = {
    SQL"UPDATE qualitometres_points_operations SET datemaj=${new DateTime().toDate}, loginmaj=$user WHERE codequalitometre=$qualitometer AND codeoperation=$operationId"
      .executeUpdate()
  }
}

/**
 * For example, code AB"1 becomes the lowercase name analyses_ab"1, its quote is doubled, and the
 * whole name is wrapped in double quotes. Locale.ROOT keeps lowercasing the same whatever the
 * JVM's default locale.
 */
object AnormOperationDao {
  /** Each qualitometer's analyses are in a table of their own, named after its code. */
  def analysesTable(code: String): String =
    "\"" + s"analyses_$code".toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\""
}
