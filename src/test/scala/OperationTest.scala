/*
 * Tests the operation service two ways: through broker requests sent with ask, and by direct calls
 * to AnormOperationDao on the shared database. setUp rebuilds the same rows before every test.
 * Each test then checks replies and stored rows against that fixed start: qualitometer 1 has
 * operations 1 and 2, and only operation 1 has sample 10 and an analysis in analyses_bss1.
 */
import TestService._
import dao.{AnormOperationDao, AnormSampleDao}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import model.Operation
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.JsNull

class OperationTest {
  /**
   * Lazy, so the first use of the dao goes through TestService.database, which starts the service
   * and creates the schema before any query runs.
   */
  lazy val operationDao = new AnormOperationDao(database, new AnormSampleDao(database))

  /**
   * Runs before each test, so tests never see each other's writes. Operation 2 gets null hour,
   * producer and support, which gives the read tests an operation with no sample.
   */
  @Before def setUp(): Unit = {
    reset()
    sql("""INSERT INTO qualitometres_points_operations (codequalitometre, codeoperation, datedebut, heuredebut,
             codeproducteur, supportbiologique) VALUES (1, 1, '2024-03-01', '2024-03-01 10:30', 5, 7), (1, 2, '2024-04-01', NULL, NULL, NULL);
           INSERT INTO prelevements VALUES (1, 1, 10, '2024-03-01 10:30', 5, 6, 7);
           INSERT INTO analyses_bss1 (numprelevement, numanalyse, codequalitometre, codeparametre) VALUES (10, 1, 1, '1340')""")
  }

  /**
   * Operation 2 must carry sample as an explicit JSON null; .get fails if the key is missing. An
   * unknown operation answers 404 and a request without qualitometerId answers 400.
   */
  @Test def getOperation(): Unit = {
    val withSample = ask(OPERATION_READ, """{"operationId": 1, "qualitometerId": 1}""")
    assertEquals(5, (withSample \ "producer").as[Int])
    assertEquals(10, (withSample \ "sample" \ "id").as[Int])
    assertEquals(JsNull, (ask(OPERATION_READ, """{"operationId": 2, "qualitometerId": 1}""") \ "sample").get)
    assertEquals(json("""{"error": 404}"""), ask(OPERATION_READ, """{"operationId": 3, "qualitometerId": 1}"""))
    assertEquals(json("""{"error": 400}"""), ask(OPERATION_READ, """{"operationId": 1}"""))
  }

  @Test def getOperations(): Unit = {
    // asOpt yields None for operation 2's null sample, so the sample ids line up with the
    // operation ids in the same order.
    val operations = ask(OPERATION_ALL_READ, """{"qualitometerId": 1}""").as[Seq[play.api.libs.json.JsValue]]
    assertEquals(Seq(1, 2), operations.map(o => (o \ "id").as[Int]))
    assertEquals(Seq(Some(10), None), operations.map(o => (o \ "sample" \ "id").asOpt[Int]))
  }

  @Test def create(): Unit = {
    // Ids are numbered per qualitometer: qualitometer 1 already holds 1 and 2 and gets 3, while
    // empty qualitometer 2 gets 1.
    assertEquals(json("""{"id": 3}"""), ask(OPERATION_CREATE, """{"dateStart": "2024-05-01T00:00:00Z", "qualitometer": 1, "point": 4}"""))
    assertEquals(json("""{"id": 1}"""), ask(OPERATION_CREATE, """{"dateStart": "2024-05-01T00:00:00Z", "qualitometer": 2}"""))
    assertEquals(Some(4.0), operationDao.find(3, 1).get.point)
    val twin = Operation(0, DateTime.parse("2024-06-01"), Some(DateTime.parse("2024-06-01T08:00")), producer = Some(5),
      support = Some(7), qualitometer = 2)
    // Qualitometer 2 now holds operation 1, so twin gets 2.0. An identical second insert gives
    // None, and the copy without an hour counts as new (3.0) but is refused on repeat, so a null
    // hour still matches.
    assertEquals(Some(2.0), operationDao.insert(twin))
    assertEquals(None, operationDao.insert(twin))
    assertEquals(Some(3.0), operationDao.insert(twin.copy(hourStart = None)))
    assertEquals(None, operationDao.insert(twin.copy(hourStart = None)))
  }

  @Test def operationsValidation(): Unit = {
    // The count 3 is the one operation, one sample and one analysis row that setUp links to
    // operation 1 of qualitometer 1; qualitometerCode BSS1 selects analyses_bss1.
    assertEquals(json("""{"update": 3}"""), ask(OPERATION_VALIDATION, """[{"qualitometerId": 1, "operationId": 1,
      "qualitometerCode": "BSS1", "producer": 11, "labo": 12, "status": 2, "qualification": 1, "support": 3}]"""))
    val operation = operationDao.find(1, 1).get
    assertEquals(Seq(Some(11.0), Some(2.0), Some(1.0), Some(3.0)),
      Seq(operation.producer, operation.status, operation.qualification, operation.support))
    val sample = new AnormSampleDao(database).find(1, 10).get
    assertEquals(Seq(Some(11.0), Some(12.0), Some(3.0)), Seq(sample.producer, sample.labo, sample.support))
    val analysis = new dao.AnormAnalysisDao(database).get("BSS1", 1, 10).get
    assertEquals(Seq(Some(11.0), Some(12.0), Some(2.0), Some(1.0), Some(3.0)),
      Seq(analysis.producer, analysis.labo, analysis.status, analysis.qualification, analysis.support))
  }

  @Test def updateOperation(): Unit = {
    // The count 2 covers operation 1 and its sample 10. Producer was 5 and ends None, so fields
    // left out of the operation JSON are stored as null.
    assertEquals(json("""{"update": 2}"""), ask(OPERATION_UPDATE, """{"user": "alice", "operation": {"id": 1,
      "qualitometer": 1, "comment": "rewritten", "sample": {"qualitometer": 1, "operation": 1, "id": 10, "labo": 21}}}"""))
    val operation = operationDao.find(1, 1).get
    assertEquals((Some("rewritten"), None), (operation.comment, operation.producer))
    assertEquals(Some(21.0), new AnormSampleDao(database).find(1, 10).get.labo)
    assertEquals(json("""{"error": 400, "message": "missing ids"}"""),
      ask(OPERATION_UPDATE, """{"user": "alice", "operation": {"comment": "x"}}"""))
  }

  @Test def otherCalls(): Unit = {
    // find(operationId, qualitometerId) is the argument order, as find(3, 1) in create shows.
    assertEquals(Seq(1.0, 2.0), operationDao.find(1.0).flatMap(_.id))
    assertEquals(Seq(1.0, 2.0), operationDao.getAll(Seq(1.0, 2.0)).map(_.id))
    sql("INSERT INTO qualitometres_points_operations (codequalitometre, codeoperation, datedebut) VALUES (2, 2, '2024-04-01')")
    // Only operation 2 of qualitometer 1 takes the comment; the operation 2 just added to
    // qualitometer 2 stays without one, so both keys select the row.
    operationDao.update("commentaires", "seen", 2, 1)
    assertEquals((Some("seen"), None), (operationDao.find(2, 1).get.comment, operationDao.find(2, 2).get.comment))
    val created = operationDao.createOperation(operationDao.find(2, 1).get, "bob")
    // The copy gets id 3.0 in qualitometer 1, and 1 is expected beside it. deleteOperation then
    // removes exactly one row.
    assertEquals((3.0, 1), created)
    assertEquals(1, operationDao.deleteOperation(1, 3))
    val start = DateTime.parse("2024-03-01")
    // Operation 1 is matched on start date, hour, producer 5, support 7 and qualitometer 1. A
    // March 1–31 range excludes operation 2, dated April 1, and an open range from March 2 keeps
    // only operation 2.
    assertEquals(Some(1.0), operationDao.findByDate(start, Some(DateTime.parse("2024-03-01T10:30")), 5, 7, 1).map(_.id))
    assertEquals(Seq(1.0), operationDao.findByDate(Some(start), Some(DateTime.parse("2024-03-31")), 1).map(_.id))
    assertEquals(Seq(2.0), operationDao.findByDate(Some(DateTime.parse("2024-03-02")), None, 1).map(_.id))
    assertEquals(Some(2.0), operationDao.getLastOperation("BSS1").map(_.id))
    assertEquals(1, database.withConnection(c => operationDao.setUpdateDateAndLogin(1, 2, "carol")(c)))
    // Deletes every row without a login. Only operation 2 of qualitometer 1 is expected to remain,
    // so it is the one that carries a login.
    sql("DELETE FROM qualitometres_points_operations WHERE loginmaj IS NULL")
    assertEquals(Seq(2.0), operationDao.find(1.0).flatMap(_.id))
  }
}
