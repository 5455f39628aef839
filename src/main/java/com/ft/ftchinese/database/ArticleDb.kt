package com.ft.ftchinese.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ft.ftchinese.store.ContextSingleton

private const val DB_NAME = "articles.db"
private const val TABLE_READ = "read_article"
private const val TABLE_STARRED = "starred_article"

/**
 * Reading history and starred articles on the device. Blocking: callers run it off the main thread.
 */
class ArticleDb private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        for (table in listOf(TABLE_READ, TABLE_STARRED)) {
            db.execSQL(
                "CREATE TABLE $table (id TEXT NOT NULL, type TEXT NOT NULL, sub_type TEXT NOT NULL, " +
                    "title TEXT NOT NULL, standfirst TEXT NOT NULL, audio_url TEXT, radio_url TEXT, " +
                    "updated_at INTEGER NOT NULL, PRIMARY KEY (id, type))"
            )
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun readDao() = ReadArticleDao(this)

    fun starredDao() = StarredArticleDao(this)

    // Saving an article again moves it to the top of its list.
    internal fun insert(table: String, article: ReadArticle) {
        val values = ContentValues().apply {
            put("id", article.id)
            put("type", article.type)
            put("sub_type", article.subType)
            put("title", article.title)
            put("standfirst", article.standfirst)
            put("audio_url", article.audioUrl)
            put("radio_url", article.radioUrl)
            put("updated_at", System.currentTimeMillis())
        }
        writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    // Newest first; rowid breaks ties within the same millisecond.
    internal fun all(table: String): List<ReadArticle> =
        readableDatabase.query(table, null, null, null, null, null, "updated_at DESC, rowid DESC").use { c ->
            generateSequence { if (c.moveToNext()) c.toArticle() else null }.toList()
        }

    private fun Cursor.toArticle() = ReadArticle(
        id = getString(getColumnIndexOrThrow("id")),
        type = getString(getColumnIndexOrThrow("type")),
        subType = getString(getColumnIndexOrThrow("sub_type")),
        title = getString(getColumnIndexOrThrow("title")),
        standfirst = getString(getColumnIndexOrThrow("standfirst")),
        audioUrl = getString(getColumnIndexOrThrow("audio_url")),
        radioUrl = getString(getColumnIndexOrThrow("radio_url")),
    )

    companion object : ContextSingleton<ArticleDb>(::ArticleDb) {
        internal const val READ = TABLE_READ
        internal const val STARRED = TABLE_STARRED
    }
}

class ReadArticleDao internal constructor(private val db: ArticleDb) {
    fun insertOne(article: ReadArticle) = db.insert(ArticleDb.READ, article)

    fun getAll(): List<ReadArticle> = db.all(ArticleDb.READ)
}

class StarredArticleDao internal constructor(private val db: ArticleDb) {
    fun exists(id: String, type: String): Boolean =
        db.readableDatabase.query(ArticleDb.STARRED, arrayOf("id"), "id = ? AND type = ?", arrayOf(id, type), null, null, null)
            .use { it.count > 0 }

    fun insertOne(article: StarredArticle) =
        db.insert(ArticleDb.STARRED, ReadArticle(article.id, article.type, article.subType, article.title, article.standfirst, article.audioUrl, article.radioUrl))

    fun delete(id: String, type: String) {
        db.writableDatabase.delete(ArticleDb.STARRED, "id = ? AND type = ?", arrayOf(id, type))
    }

    fun getAll(): List<StarredArticle> = db.all(ArticleDb.STARRED).map { it.toStarred() }
}
