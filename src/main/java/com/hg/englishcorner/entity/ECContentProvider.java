/*
 * Exposes the four local SQLite tables through content URIs. A static UriMatcher maps each table
 * path, and for three tables also a numeric child path, to one of seven codes. Every operation
 * switches on that code and then calls the shared ECSQLiteOpenHelper obtained in onCreate.
 * Observers are notified on inserts into the article, comment and message lists and on deletes
 * that remove rows, but not on updates or user inserts. Codes that a method does not list throw
 * UnsupportedOperationException, so each table supports a different set of operations.
 */
package com.hg.englishcorner.entity;

import static com.hg.englishcorner.entity.ECDatabaseMetaData.AUTHORITY;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.hg.englishcorner.entity.ECDatabaseMetaData.ArticleTableMetaData;
import com.hg.englishcorner.entity.ECDatabaseMetaData.CommentTableMetaData;
import com.hg.englishcorner.entity.ECDatabaseMetaData.MessageTableMetaData;
import com.hg.englishcorner.entity.ECDatabaseMetaData.UserTableMetaData;

public class ECContentProvider extends ContentProvider {

    /**
     * Match codes; they only need to be distinct, since they are compared only in this class's
     * switches.
     */
    private static final int GET_ARTICLE_LIST = 1;
    private static final int GET_ARTICLE_ITEM = 2;
    private static final int GET_USER_ITEM = 3;
    private static final int GET_COMMENT_LIST = 4;
    private static final int GET_COMMENT_ITEM = 5;
    private static final int GET_MESSAGE_LIST = 6;
    private static final int GET_MESSAGE_ITEM = 7;
    /**
     * Filled once by the static block and used by every operation to turn a URI into one of the
     * codes above.
     */
    private static UriMatcher uriMatcher = null;

    static {
        {
            // "#" matches a single all-digit path segment, so "comment/12" gives GET_COMMENT_ITEM
            // while "comment/abc" matches nothing and every method throws. The user table is
            // registered without "/#", so a user URI carrying an id does not match.
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            //article list
            uriMatcher.addURI(AUTHORITY, ArticleTableMetaData.TABLE_NAME, GET_ARTICLE_LIST);
            // article single
            uriMatcher.addURI(AUTHORITY, ArticleTableMetaData.TABLE_NAME + "/#", GET_ARTICLE_ITEM);
            // user
            uriMatcher.addURI(AUTHORITY, UserTableMetaData.TABLE_NAME, GET_USER_ITEM);
            // comment list
            uriMatcher.addURI(AUTHORITY, CommentTableMetaData.TABLE_NAME, GET_COMMENT_LIST);
            // comment single
            uriMatcher.addURI(AUTHORITY, CommentTableMetaData.TABLE_NAME + "/#", GET_COMMENT_ITEM);
            // message list
            uriMatcher.addURI(AUTHORITY, MessageTableMetaData.TABLE_NAME, GET_MESSAGE_LIST);
            // message single
            uriMatcher.addURI(AUTHORITY, MessageTableMetaData.TABLE_NAME + "/#", GET_MESSAGE_ITEM);
        }

    }

    /**
     * Assigned in onCreate from getInstance, so this provider and any other caller of getInstance
     * share the same helper and its cached database handle.
     */
    private ECSQLiteOpenHelper mECSqliteHelper;

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case GET_ARTICLE_LIST:
                type = ArticleTableMetaData.ARTICLE_LIST;
                break;
            case GET_ARTICLE_ITEM:
                type = ArticleTableMetaData.ARTICLE_ITEM;
                break;
            case GET_USER_ITEM:
                type = UserTableMetaData.USER_LIST;
                break;
            case GET_COMMENT_LIST:
                type = CommentTableMetaData.COMMENT_LIST;
                break;
            case GET_COMMENT_ITEM:
                type = CommentTableMetaData.COMMENT_ITEM;
                break;
            case GET_MESSAGE_LIST:
                type = MessageTableMetaData.MESSAGE_LIST;
                break;
            case GET_MESSAGE_ITEM:
                type = MessageTableMetaData.MESSAGE_ITEM;
                break;
            default:
                throw new UnsupportedOperationException("Not Support Operation :" + uri);

        }
        return type;
    }

    @Override
    public boolean onCreate() {
        // Only the helper object is created here; the database file is opened later, on the first
        // insert, query, update or delete.
        mECSqliteHelper = ECSQLiteOpenHelper.getInstance(super.getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null for item URIs, which insert nothing and return null.
        Uri resultUri = null;
        long effectNumber = -1;
        switch (uriMatcher.match(uri)) {
            case GET_ARTICLE_ITEM:
                break;
            case GET_ARTICLE_LIST:
                effectNumber = mECSqliteHelper.insert(ArticleTableMetaData.TABLE_NAME, values);
                String pathSeg = uri.toString();
                pathSeg = pathSeg + "/" + effectNumber;
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = Uri.parse(pathSeg);
                break;
            case GET_COMMENT_ITEM:
                break;
            case GET_COMMENT_LIST:
                effectNumber = mECSqliteHelper.insert(CommentTableMetaData.TABLE_NAME, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = Uri.parse(uri.toString() + "/" + effectNumber);
                break;
            case GET_MESSAGE_ITEM:
                break;
            case GET_MESSAGE_LIST:
                effectNumber = mECSqliteHelper.insert(MessageTableMetaData.TABLE_NAME, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = Uri.parse(uri.toString() + "/" + effectNumber);
                break;
            case GET_USER_ITEM:
                // User inserts send no change notification, unlike the other three tables.
                effectNumber = mECSqliteHelper.insert(UserTableMetaData.TABLE_NAME, values);
                resultUri = Uri.parse(uri.toString() + "/" + effectNumber);
                break;
            default:
                throw new UnsupportedOperationException("Not Support Operation :" + uri);
        }

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        // As in query, the _id of an item URI replaces the caller's clause; on a list URI a null
        // clause deletes the whole table.
        int effectCount = 0;
        switch (uriMatcher.match(uri)) {
            case GET_COMMENT_ITEM:
                // The id comes from the last path segment and is bound as an argument: comment/12
                // deletes the row whose _id is 12.
                effectCount = (int) mECSqliteHelper.delete(CommentTableMetaData.TABLE_NAME, BaseColumns._ID + "=?", new String[] {String.valueOf(ContentUris.parseId(uri))});
                break;
            case GET_COMMENT_LIST:

                effectCount = (int) mECSqliteHelper.delete(CommentTableMetaData.TABLE_NAME, whereClause, whereArgs);
                break;
            case GET_MESSAGE_ITEM:
                effectCount = (int) mECSqliteHelper.delete(MessageTableMetaData.TABLE_NAME, BaseColumns._ID + "=?", new String[] {String.valueOf(ContentUris.parseId(uri))});
                break;
            case GET_MESSAGE_LIST:
                effectCount = (int) mECSqliteHelper.delete(MessageTableMetaData.TABLE_NAME, whereClause, whereArgs);
                break;
            default:
                throw new UnsupportedOperationException("Not Support Operation :" + uri);
        }
        // Notifies only when rows were actually removed, and does so on the exact URI the caller
        // passed.
        if (effectCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return effectCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereCause, String[] whereOptions) {
        int effectCount = 0;
        switch (uriMatcher.match(uri)) {
            case GET_ARTICLE_LIST:

                effectCount = (int) mECSqliteHelper.update(ArticleTableMetaData.TABLE_NAME, values, whereCause, whereOptions);
                break;

            case GET_COMMENT_LIST:
                effectCount = (int) mECSqliteHelper.update(CommentTableMetaData.TABLE_NAME, values, whereCause, whereOptions);
                break;
            case GET_MESSAGE_LIST:
                effectCount = (int) mECSqliteHelper.update(MessageTableMetaData.TABLE_NAME, values, whereCause, whereOptions);
                break;
            case GET_USER_ITEM:
                effectCount = (int) mECSqliteHelper.update(UserTableMetaData.TABLE_NAME, values, whereCause, whereOptions);
                break;
            default:
                throw new UnsupportedOperationException("Not Support Operation :" + uri);
        }
        return effectCount;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        Long objectId = null;
        String whereCasuseID = null;
        switch (uriMatcher.match(uri)) {
            case GET_ARTICLE_ITEM:
                objectId = ContentUris.parseId(uri);
                whereCasuseID = BaseColumns._ID + "=" + objectId;
                c = mECSqliteHelper.query(ArticleTableMetaData.TABLE_NAME, projection, whereCasuseID, selectionArgs, null, null, sortOrder);
                break;
            case GET_ARTICLE_LIST:
                c = mECSqliteHelper.query(ArticleTableMetaData.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case GET_COMMENT_ITEM:
                objectId = ContentUris.parseId(uri);
                whereCasuseID = BaseColumns._ID + "=" + objectId;
                c = mECSqliteHelper.query(CommentTableMetaData.TABLE_NAME, projection, whereCasuseID, selectionArgs, null, null, sortOrder);
                break;
            case GET_COMMENT_LIST:
                c = mECSqliteHelper.query(CommentTableMetaData.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case GET_MESSAGE_ITEM:
                objectId = ContentUris.parseId(uri);
                whereCasuseID = BaseColumns._ID + "=" + objectId;
                c = mECSqliteHelper.query(MessageTableMetaData.TABLE_NAME, projection, whereCasuseID, selectionArgs, null, null, sortOrder);
                break;
            case GET_MESSAGE_LIST:
                c = mECSqliteHelper.query(MessageTableMetaData.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case GET_USER_ITEM:
                c = mECSqliteHelper.query(UserTableMetaData.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Not Support Operation :" + uri);
        }
        return c;
    }
}
