// Stand-in for the maker's qualitometer library, which no registry serves: the qualitometres table.
// getAll gives every qualitometer: user rights belong to a sign-in service, which is not rebuilt.
package fr.aquasys.daeau.quality.itf

import anorm._
import play.api.db.Database

case class Qualitometer(id: Int, code: String, name: String)

trait QualitometerDao {
  def get(id: Int): Option[Qualitometer]
  def getAll(user: String): Seq[Qualitometer]
}

class AnormQualitometerDao(database: Database) extends QualitometerDao {
  private val parser = RowParser(row => Success(Qualitometer(row[Int]("id"), row[String]("code"), row[String]("name"))))

  override def get(id: Int): Option[Qualitometer] = database.withConnection { implicit c =>
    SQL"SELECT * FROM qualitometres WHERE id=$id".as(parser.singleOpt)
  }

  override def getAll(user: String): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL"SELECT * FROM qualitometres ORDER BY id".as(parser.*)
  }
}
