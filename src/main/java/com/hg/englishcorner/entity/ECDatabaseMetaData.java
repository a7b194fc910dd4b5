/*
 * Defines the schema of the local database in one place: the authority, and for each of the four
 * tables its name, column names, MIME types, content URI and a CREATE TABLE statement built from
 * those names. ECSQLiteOpenHelper runs the statements, ECContentProvider matches the URIs and
 * returns the MIME types, and CommentEntity reads and writes the comment columns by these names. A
 * renamed constant therefore changes all three at once, while existing database files keep the old
 * names until their tables are created again.
 */
package com.hg.englishcorner.entity;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 
 * This is the class for the meta data of database.
 * The static sub-class represents the table which is in the databases.
 * 
 */
public class ECDatabaseMetaData {
	// the authority
	public static final String AUTHORITY = "com.hg.englishcorner.entity.ECContentProvider";

	/**
	 * 
	 * This is the meta data of the user table.
	 * 
	 * 
	 */
	public static class UserTableMetaData implements BaseColumns {
		// The table name
		public static final String TABLE_NAME = "user";
		/**
		 * Same text as BaseColumns._ID, which the provider uses in its item clauses. Each table's
		 * ID constant must stay equal to it.
		 */
		public static final String ID = "_id";
		public static final String USERNAME="username";
		public static final String PASSWD="passwd";
		public static final String BLOCKED="blocked";
		public static final String OBJECT_ID="objectId";
		/**
		 * Directory type only; the user table has no item type, matching the provider's lack of a
		 * user item URI.
		 */
		public static final String USER_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ECContentProvider." + TABLE_NAME;
		public static final String DISPLAY_NAME="displayName";
		public static final String PROFILE_URL="profileUrl";

		/**
		 * Each table's CONTENT_URI is the authority plus the table name, which is exactly the list
		 * pattern the provider registers. Appending "/12" gives an item URI for the tables that
		 * register one.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + UserTableMetaData.TABLE_NAME);

		/**
		 * Produces "create table user (_id integer primary key autoincrement,username TEXT,passwd
		 * TEXT,blocked TEXT,objectId TEXT,displayName TEXT,profileUrl TEXT)". Only the last column
		 * is appended without a trailing comma, so a new column must go before it or the comma
		 * must be moved. This table is created only in onCreate and is not dropped on upgrade, so
		 * edits here do not reach existing databases.
		 */
		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			sb.append("create table ");
			sb.append(TABLE_NAME);
			sb.append(" (");
			sb.append(ID);
			sb.append(" integer primary key autoincrement,");
			sb.append(USERNAME);
			sb.append(" TEXT,");
			sb.append(PASSWD);
			sb.append(" TEXT,");
			sb.append(BLOCKED);
			sb.append(" TEXT,");
			sb.append(OBJECT_ID);
			sb.append(" TEXT,");
			sb.append(DISPLAY_NAME);
			sb.append(" TEXT,");
			sb.append(PROFILE_URL);
			sb.append(" TEXT");
			sb.append(")");
			return sb.toString();
		}
	}
	/**
	 * 
	 * This class is the meta data of the Article table.
	 * 
	 * 
	 */
	public static class ArticleTableMetaData implements BaseColumns {
		// The table name
		public static final String TABLE_NAME = "Article";
		public static final String ID = "_id";
		public static final String MESSAGE_ID = "message_id";
		public static final String UPDATED_AT = "updated_at";
		public static final String ARTICLE_AVOS_ID = "avos_id";
		public static final String SOURCE_USER_NAME = "source_user_name";
		public static final String SOURCE_DISPLAY_NAME = "source_display_name";
		public static final String AUDIO_URL = "audio_url";
		public static final String IMAGE_URL = "image_url";
		public static final String POST_ID = "post_id";
		public static final String LIKE_COUNT = "like";// like number
		public static final String LIKES_USER = "likes_user";
		public static final String COMMENT_COUNT = "comment";// comment number
		public static final String TEXT_CONTENT = "text_content";

		public static final String ARTICLE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ECContentProvider." + TABLE_NAME;;
		public static final String ARTICLE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ECContentProvider." + TABLE_NAME;

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/**
		 * The column order in the statement differs from the order of the constants. This is
		 * harmless, because every read and write goes by column name.
		 */
		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			sb.append("create table ");
			sb.append(TABLE_NAME);
			sb.append(" (");
			sb.append(ID);
			sb.append(" integer primary key autoincrement,");
			sb.append(MESSAGE_ID);
			sb.append(" INTEGER,");
			sb.append(UPDATED_AT);
			sb.append(" TEXT,");
			sb.append(ARTICLE_AVOS_ID);
			sb.append(" TEXT,");
			sb.append(SOURCE_DISPLAY_NAME);
			sb.append(" TEXT,");
			sb.append(SOURCE_USER_NAME);
			sb.append(" TEXT,");
			sb.append(AUDIO_URL);
			sb.append(" TEXT,");
			sb.append(IMAGE_URL);
			sb.append(" TEXT,");
			sb.append(POST_ID);
			sb.append(" TEXT,");
			sb.append(LIKE_COUNT);
			sb.append(" TEXT,");
			sb.append(LIKES_USER);
			sb.append(" TEXT,");
			sb.append(COMMENT_COUNT);
			sb.append(" TEXT,");
			sb.append(TEXT_CONTENT);
			sb.append(" TEXT");
			sb.append(")");
			return sb.toString();
		}

	}

	/**
	 * 
	 * This is the meta data of the Comment table.
	 * 
	 * 
	 */
	public static class CommentTableMetaData implements BaseColumns {
		// The table name
		public static final String TABLE_NAME = "comment";
		public static final String ID = "_id";
		public static final String MESSAGE_ID = "message_id";
		public static final String POST_ID = "postId";
		/**
		 * The stored column name is "objectId", the same text the user table uses for its own id
		 * column.
		 */
		public static final String COMMENT_AVOS_ID = "objectId";
		public static final String UPDATED_AT = "updated_at";
		public static final String SOURCE_OBJECTID="sourceObjectId";
		public static final String DISPLAY_NAME="displayName";
		public static final String PROFILE_URL="profileUrl";
		public static final String AUDIO = "audio";
        public static final String AUDIO_DURATION="audioDuration";
		public static final String TEXT="text";
        /**
         * Declared INTEGER although CommentEntity writes and reads it as text. With SQLite's
         * integer affinity, "12" is stored as the integer 12 and comes back through getString as
         * "12", while non-numeric text is kept as text.
         */
        public static final String LIKES_COUNT = "likes_count";
        public static final String MY_LIKE="my_like";
        public static final String LIKES_USER = "likes_user";
		public static final String REPLY_TO="reply_to";
		public static final String TYPE="type";
		public static final String COMMENT_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ECContentProvider." + TABLE_NAME;
		public static final String COMMENT_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ECContentProvider." + TABLE_NAME;

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/**
		 * audioDuration gets REAL affinity from FLOAT, matching the float CommentEntity stores.
		 * onUpgrade drops and recreates this table, so a change here needs a higher
		 * DATABASE_VERSION and loses the stored comments.
		 */
		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			sb.append("create table ");
			sb.append(TABLE_NAME);
			sb.append(" (");
			sb.append(ID);
			sb.append(" integer primary key autoincrement,");
			sb.append(MESSAGE_ID);
			sb.append(" INTEGER,");
			sb.append(POST_ID);
			sb.append(" TEXT,");
			sb.append(COMMENT_AVOS_ID);
			sb.append(" TEXT,");
            sb.append(LIKES_COUNT);
            sb.append(" INTEGER,");
            sb.append(MY_LIKE);
            sb.append(" TEXT,");
            sb.append(LIKES_USER);
            sb.append(" TEXT,");
			sb.append(SOURCE_OBJECTID);
			sb.append(" TEXT,");
			sb.append(DISPLAY_NAME);
			sb.append(" TEXT,");
			sb.append(PROFILE_URL);
			sb.append(" TEXT,");
			sb.append(REPLY_TO);
			sb.append(" TEXT,");
			sb.append(TYPE);
			sb.append(" TEXT,");
			sb.append(AUDIO);
			sb.append(" TEXT,");
			sb.append(AUDIO_DURATION);
			sb.append(" FLOAT,");
			sb.append(TEXT);
			sb.append(" TEXT,");
			sb.append(UPDATED_AT);
			sb.append(" TEXT");
			sb.append(")");
			return sb.toString();
		}

	}
	/**
	 * 
	 * This is the meta data of the Message table.
	 * 
	 * 
	 */
	public static class MessageTableMetaData implements BaseColumns {
		// The table name
		public static final String TABLE_NAME = "Message";
		public static final String ID = "_id";
		public static final String UPDATED_AT = "updated_at";
		public static final String MESSAGE_TYPE="message_type";
		public static final String WHO="who";
		public static final String WHO_NAME="who_name";
		/**
		 * The column name is "audio_url" here but "audio" in the comment table, so code must use
		 * each table's own constant.
		 */
		public static final String AUDIO="audio_url";
		public static final String TEXT="text";
		public static final String IS_READ="is_read";
        /**
         * A TEXT column here, unlike the FLOAT column of the same name in the comment table.
         */
        public static final String AUDIO_DURATION="audioDuration";
		public static final String COMMENT_ID="comment_id";
		public static final String POST_ID="post_id";
		
		public static final String MESSAGE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ECContentProvider." + TABLE_NAME;;
		public static final String MESSAGE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ECContentProvider." + TABLE_NAME;

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		public static String getCreateSQL() {
			StringBuilder sb = new StringBuilder();
			sb.append("create table ");
			sb.append(TABLE_NAME);
			sb.append(" (");
			sb.append(ID);
			sb.append(" integer primary key autoincrement,");
			sb.append(MESSAGE_TYPE);
			sb.append(" TEXT,");
			sb.append(UPDATED_AT);
			sb.append(" TEXT,");
			sb.append(WHO);
			sb.append(" TEXT,");
			sb.append(WHO_NAME);
			sb.append(" TEXT,");
			sb.append(TEXT);
			sb.append(" TEXT,");
			sb.append(AUDIO);
			sb.append(" TEXT,");
			sb.append(IS_READ);
			sb.append(" TEXT,");
            sb.append(AUDIO_DURATION);
            sb.append(" TEXT,");
			sb.append(COMMENT_ID);
			sb.append(" TEXT,");
			sb.append(POST_ID);
			sb.append(" TEXT");
			sb.append(")");
			return sb.toString();
		}

	}
}
