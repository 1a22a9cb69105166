/*
 * Builds one PostgreSQL Database from environment settings and wires the Anorm DAOs into the two
 * controllers. It then registers eight controller methods with Broker.listen, one per routing-key
 * constant. A single sampleDao instance goes to the operation DAO and to both controllers, so all
 * of them read and write prelevements through the same object. Both controllers must exist before
 * the handler map is built, because each entry refers to a method of an existing instance.
 */
import controllers.{AnalysisController, OperationController}
import dao.{AnormAnalysisDao, AnormOperationDao, AnormSampleDao, AnormThresholdDao}
import fr.aquasys.daeau.quality.itf.AnormQualitometerDao
import fr.aquasys.rabbitmq.api.Broker
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.{Database, Databases}

/**
 * The start: serves the handlers of both controllers on their routing keys. Settings: DB_URL,
 * DB_USER, DB_PASSWORD and AMQP_URI.
 */
object Main {
  /**
   * Each of the three settings falls back to a localhost default when its environment variable is
   * unset, and the driver class is always PostgreSQL.
   */
  def database(): Database = Databases("org.postgresql.Driver",
    sys.env.getOrElse("DB_URL", "jdbc:postgresql://localhost/quality"),
    config = Map("username" -> sys.env.getOrElse("DB_USER", "quality"),
      "password" -> sys.env.getOrElse("DB_PASSWORD", "quality")))

  def main(args: Array[String]): Unit = {
    val db = database()
    val logUtil = new LogUtil
    val sampleDao = new AnormSampleDao(db)
    val operationController = new OperationController(new AnormOperationDao(db, sampleDao), sampleDao, logUtil)
    val analysisController = new AnalysisController()(new AnormAnalysisDao(db), sampleDao, new AnormThresholdDao(db),
      new AnormQualitometerDao(db), logUtil)
    // The trailing underscore turns each controller method into a function value. Keys are
    // routing-key constants, so if two constants were equal the Map would keep only the last
    // handler.
    Map(
      OPERATION_READ -> operationController.getOperation _,
      OPERATION_ALL_READ -> operationController.getOperations _,
      OPERATION_CREATE -> operationController.create _,
      OPERATION_VALIDATION -> operationController.operationsValidation _,
      OPERATION_UPDATE -> operationController.updateOperation _,
      ANALYSIS_ERRORS_READ -> analysisController.getErrors _,
      STATIONS_BY_PARAMETER_DETECTION_READ -> analysisController.getStationsByParameterDetection _,
      QUALITY_INDICATORS_RESULTS_READ -> analysisController.getQualityIndicatorsResults _
    ).foreach { case (routingKey, handler) => Broker.listen(routingKey, logUtil)(handler) }
    // Logged only once foreach has called Broker.listen for every entry.
    logUtil.info("Quality service started")
  }
}
