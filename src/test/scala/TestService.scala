/*
 * Shared test fixture: one database, with the schema files applied and the service and
 * ServicesStandIn started behind the lazy database. sql, reset and ask all go through it, so the
 * first call to any of them starts everything once. reset restores two qualitometers and empty
 * analysis tables.
 */
import fr.aquasys.rabbitmq.api.Producer
import play.api.libs.json.{JsValue, Json}

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.io.Source

/** The service and the stand-in, started once as their commands start them, on empty tables. */
object TestService extends Producer {
  lazy val database = {
    val db = Main.database()
    // The schemas run before either main starts, so both find their tables.
    sql(db, Seq("src/main/resources/schema.sql", "stubs/schema.sql").map(Source.fromFile(_).mkString): _*)
    Main.main(Array())
    ServicesStandIn.main(Array())
    db
  }

  private def sql(db: play.api.db.Database, statements: String*): Unit =
    // Each string goes to execute whole, since reset passes several semicolon-separated statements
    // in one string.
    db.withConnection(c => statements.foreach(c.createStatement().execute(_)))

  def sql(statements: String*): Unit = sql(database, statements: _*)

  def reset(): Unit = sql("""TRUNCATE qualitometres_points_operations, prelevements, seuils_parametres, qualitometres,
    parameters, qualifications, statuses, supports, units, watersheds, qualitometer_network_links;
    DROP TABLE IF EXISTS analyses_bss1, analyses_bss2; CREATE TABLE analyses_bss1 (LIKE analyses_template INCLUDING ALL);
    CREATE TABLE analyses_bss2 (LIKE analyses_template INCLUDING ALL);
    INSERT INTO qualitometres VALUES (1, 'BSS1', 'One'), (2, 'BSS2', 'Two')""")

  /**
   * Blocks until the reply arrives; Await.result throws a TimeoutException if none comes within 30
   * seconds.
   */
  def ask(routingKey: String, message: String): JsValue =
    Await.result(sendRPC[JsValue](routingKey, message), 30.seconds)

  def json(text: String): JsValue = Json.parse(text)
}
