/*
 * Maps rows of the user_note_entity table to UserNoteEntity objects and back through Room, with
 * one insert, two kinds of delete, eight column updates keyed by id and three reads. Every write
 * runs in its own transaction on the shared RoomDatabase. The entity adapters bind an object's
 * fields, while the SharedSQLiteStatement fields bind method arguments into reusable compiled
 * UPDATE or DELETE statements. Reads take a pooled RoomSQLiteQuery, look up each column's index by
 * name and copy each cursor row into a new UserNoteEntity. Each acquired statement or query is
 * handed back in a finally block, so a failing call still releases it and closes its cursor.
 */
package com.solladex.notebook.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solladex.notebook.database.entity.UserNoteEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UserDao_Impl implements UserDao {
  /**
   * Shared by every method: writes open their transactions on it and reads run their cursors
   * against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor; insertNote is its only user.
   */
  private final EntityInsertionAdapter<UserNoteEntity> __insertionAdapterOfUserNoteEntity;

  /**
   * Used only by deleteNote; despite its type it is set up here only for deleting.
   */
  private final EntityDeletionOrUpdateAdapter<UserNoteEntity> __deletionAdapterOfUserNoteEntity;

  /**
   * The nine SharedSQLiteStatement fields each serve exactly one write method below, which
   * acquires the statement and releases it within the same call.
   */
  private final SharedSQLiteStatement __updateNoteByIdStatement;

  private final SharedSQLiteStatement __updateIdAppWidgetStatement;

  private final SharedSQLiteStatement __updateTimeCreateByIdStatement;

  private final SharedSQLiteStatement __updateNoteStatement;

  private final SharedSQLiteStatement __updatePinNoteByIdStatement;

  private final SharedSQLiteStatement __updateIdAndPinNoteByIdStatement;

  private final SharedSQLiteStatement __updateContentNoteByIdStatement;

  private final SharedSQLiteStatement __updateSizeByIdStatement;

  private final SharedSQLiteStatement __deleteNoteByIdStatement;

  public UserDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The insert SQL is compiled once and rebound on each call; bind fills the ten placeholders in
    // the order of the column list in createQuery, so adding or moving a column means changing
    // both together.
    this.__insertionAdapterOfUserNoteEntity = new EntityInsertionAdapter<UserNoteEntity>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final UserNoteEntity value) {
        // Slot 2 takes getContentJson into the content column, slot 3 takes getType into type_note
        // and slot 4 takes getPin into is_pin_widget; Java and column names differ, so the slot
        // number decides where each value lands.
        statement.bindLong(1, value.getId());
        // bindString requires a non-null value, so an entity with null content, password or name
        // cannot be inserted through this adapter.
        statement.bindString(2, value.getContentJson());
        statement.bindLong(3, value.getType());
        statement.bindLong(4, value.getPin());
        statement.bindLong(5, value.getTimeSecondCreate());
        statement.bindLong(6, value.getTimeSecondUpdate());
        statement.bindLong(7, value.getMaxWidth());
        statement.bindLong(8, value.getMaxHeight());
        statement.bindString(9, value.getPassword());
        statement.bindString(10, value.getName());
      }

      @Override
      protected String createQuery() {
        // OR ABORT means a constraint conflict, such as a key that is already taken, makes insert
        // throw; insertNote then never marks its transaction successful and nothing is written.
        return "INSERT OR ABORT INTO `user_note_entity` (`id`,`content`,`type_note`,`is_pin_widget`,`time_second_create`,`time_second_update`,`max_width`,`max_height`,`password`,`name`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Only the id is bound, so the other fields of the passed entity play no part in choosing
    // which row is deleted.
    this.__deletionAdapterOfUserNoteEntity = new EntityDeletionOrUpdateAdapter<UserNoteEntity>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final UserNoteEntity value) {
        statement.bindLong(1, value.getId());
      }

      @Override
      protected String createQuery() {
        // Matching no row is not an error: deleting an entity whose id is absent leaves the table
        // unchanged.
        return "DELETE FROM `user_note_entity` WHERE `id` = ?";
      }
    };
    // Each shared statement compiles its SQL on first use and is reused by later calls.
    // Placeholders are numbered left to right, so each method's bind order must follow its SQL's
    // SET list and then its WHERE clause.
    this.__updateNoteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_note_entity  SET content = ?, is_pin_widget =?, time_second_update =?, password=?, name =? WHERE id =? ";
        return _query;
      }
    };
    this.__updateIdAppWidgetStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both the new and the old id appear here, so this rewrites the row's key: the new id goes
        // to slot 1 and the old id to slot 3.
        final String _query = "UPDATE user_note_entity  SET  id =?, is_pin_widget =? WHERE id=? ";
        return _query;
      }
    };
    this.__updateTimeCreateByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both time columns are set from one input; updateTimeCreateById binds the same value to
        // slots 1 and 2.
        final String _query = "UPDATE user_note_entity  SET  time_second_create =?, time_second_update =? WHERE id=? ";
        return _query;
      }
    };
    this.__updateNoteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: the fourth replaces the id itself, while the seventh still selects
        // the row by its current id.
        final String _query = "UPDATE user_note_entity  SET content = ?, is_pin_widget =?, time_second_update =?, id =?, password =?, name =? WHERE id =? ";
        return _query;
      }
    };
    this.__updatePinNoteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_note_entity  SET is_pin_widget =? WHERE id =? ";
        return _query;
      }
    };
    this.__updateIdAndPinNoteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_note_entity  SET is_pin_widget =?, id =? WHERE id =? ";
        return _query;
      }
    };
    this.__updateContentNoteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_note_entity  SET content =? WHERE id =? ";
        return _query;
      }
    };
    this.__updateSizeByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_note_entity  SET max_width = ?, max_height =? WHERE id=? ";
        return _query;
      }
    };
    this.__deleteNoteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_note_entity WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertNote(final UserNoteEntity userNoteEntity) {
    // Room's guard against running this blocking DAO method inside a suspending transaction; it
    // throws instead of running.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
      // rolls the insert back.
      __insertionAdapterOfUserNoteEntity.insert(userNoteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNote(final UserNoteEntity userNoteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one entity; the finally still ends the transaction if it
      // throws.
      __deletionAdapterOfUserNoteEntity.handle(userNoteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNoteById(final int id, final String contentJsonUpdate, final int pin,
      final int timeSecondUpdate, final String name, final String password) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction opens. The release in the outer finally then
    // covers both a failed execute and a rolled-back transaction.
    final SupportSQLiteStatement _stmt = __updateNoteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, contentJsonUpdate);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pin);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, timeSecondUpdate);
    _argIndex = 4;
    // The parameters arrive as name then password, but the SQL sets password first, so password
    // takes slot 4 and name slot 5; id is the first parameter but comes last in the SQL, so it
    // takes slot 6.
    _stmt.bindString(_argIndex, password);
    _argIndex = 5;
    _stmt.bindString(_argIndex, name);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        // The updated row count is ignored, so a call with an id that matches no row returns
        // normally and changes nothing.
        _stmt.executeUpdateDelete();
        // Marking success before endTransaction is what commits; without it endTransaction would
        // roll the update back.
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateNoteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateIdAppWidget(final int idNew, final int idOld, final int isPined) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateIdAppWidgetStatement.acquire();
    int _argIndex = 1;
    // Example: idNew 12, isPined 1 and idOld 7 bind as (12, 1, 7), which moves row 7 to id 12 with
    // is_pin_widget 1; if no row has id 7, nothing changes.
    _stmt.bindLong(_argIndex, idNew);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isPined);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, idOld);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateIdAppWidgetStatement.release(_stmt);
    }
  }

  @Override
  public void updateTimeCreateById(final int id, final int time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateTimeCreateByIdStatement.acquire();
    int _argIndex = 1;
    // With time 500, both time_second_create and time_second_update become 500 for the row whose
    // id is bound in slot 3.
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateTimeCreateByIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateNote(final int idOld, final int idAppwidgetNew, final String contentJsonUpdate,
      final int pin, final int timeSecondUpdate, final String password, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateNoteStatement.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, contentJsonUpdate);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, pin);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, timeSecondUpdate);
    _argIndex = 4;
    // idAppwidgetNew becomes the row's new id while idOld in slot 7 still picks the row to change;
    // passing the same value for both leaves the id as it is.
    _stmt.bindLong(_argIndex, idAppwidgetNew);
    _argIndex = 5;
    // password is bound before name here because the SQL lists password first.
    _stmt.bindString(_argIndex, password);
    _argIndex = 6;
    _stmt.bindString(_argIndex, name);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, idOld);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateNoteStatement.release(_stmt);
    }
  }

  @Override
  public void updatePinNoteById(final int id, final int pin) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updatePinNoteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pin);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updatePinNoteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateIdAndPinNoteById(final int id, final int pin, final int timeSecondUpdate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateIdAndPinNoteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pin);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timeSecondUpdate);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateIdAndPinNoteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateContentNoteById(final int id, final String content) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateContentNoteByIdStatement.acquire();
    int _argIndex = 1;
    // content must be non-null for bindString; every other column of the row keeps its value.
    _stmt.bindString(_argIndex, content);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateContentNoteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateSizeById(final int id, final int maxWidth, final int maxHeight) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateSizeByIdStatement.acquire();
    int _argIndex = 1;
    // Width and height fill slots 1 and 2 in SET order, and the id in slot 3 selects the row.
    _stmt.bindLong(_argIndex, maxWidth);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, maxHeight);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __updateSizeByIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteNoteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteNoteByIdStatement.acquire();
    int _argIndex = 1;
    // Unlike deleteNote, this needs only the id and runs through a shared compiled statement
    // rather than the deletion adapter; both end in the same DELETE by id.
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __deleteNoteByIdStatement.release(_stmt);
    }
  }

  @Override
  public List<UserNoteEntity> getAllNoteUser() {
    // SELECT * leaves column order to the table, which is why each index below is looked up by
    // name rather than assumed.
    final String _sql = "SELECT*FROM user_note_entity";
    // acquire takes the query from Room's pool with zero bind slots; release in the finally
    // returns it to the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor first, so rows are read live until close; null means
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a column is missing, so a table lacking any of these ten
      // columns fails before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type_note");
      final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pin_widget");
      final int _cursorIndexOfTimeSecondCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_second_create");
      final int _cursorIndexOfTimeSecondUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_second_update");
      final int _cursorIndexOfMaxWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "max_width");
      final int _cursorIndexOfMaxHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "max_height");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The list is sized from the row count up front; an empty table gives an empty list, never
      // null.
      final List<UserNoteEntity> _result = new ArrayList<UserNoteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserNoteEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpPin;
        _tmpPin = _cursor.getInt(_cursorIndexOfPin);
        final int _tmpTimeSecondCreate;
        _tmpTimeSecondCreate = _cursor.getInt(_cursorIndexOfTimeSecondCreate);
        final int _tmpTimeSecondUpdate;
        _tmpTimeSecondUpdate = _cursor.getInt(_cursorIndexOfTimeSecondUpdate);
        final int _tmpMaxWidth;
        _tmpMaxWidth = _cursor.getInt(_cursorIndexOfMaxWidth);
        final int _tmpMaxHeight;
        _tmpMaxHeight = _cursor.getInt(_cursorIndexOfMaxHeight);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // The constructor arguments follow the same ten-field order as the insert adapter's bind
        // slots, from id to name.
        _item = new UserNoteEntity(_tmpId,_tmpContent,_tmpType,_tmpPin,_tmpTimeSecondCreate,_tmpTimeSecondUpdate,_tmpMaxWidth,_tmpMaxHeight,_tmpPassword,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on a normal return and on an
      // exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserNoteEntity> getAllNoteByType(final int type) {
    // Only rows whose type_note equals the argument are read; the mapping loop is the same as in
    // getAllNoteUser.
    final String _sql = "SELECT*FROM user_note_entity WHERE type_note =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // acquire was given one argument slot, so this single bind fills it before the query runs.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type_note");
      final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pin_widget");
      final int _cursorIndexOfTimeSecondCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_second_create");
      final int _cursorIndexOfTimeSecondUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_second_update");
      final int _cursorIndexOfMaxWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "max_width");
      final int _cursorIndexOfMaxHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "max_height");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<UserNoteEntity> _result = new ArrayList<UserNoteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserNoteEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpPin;
        _tmpPin = _cursor.getInt(_cursorIndexOfPin);
        final int _tmpTimeSecondCreate;
        _tmpTimeSecondCreate = _cursor.getInt(_cursorIndexOfTimeSecondCreate);
        final int _tmpTimeSecondUpdate;
        _tmpTimeSecondUpdate = _cursor.getInt(_cursorIndexOfTimeSecondUpdate);
        final int _tmpMaxWidth;
        _tmpMaxWidth = _cursor.getInt(_cursorIndexOfMaxWidth);
        final int _tmpMaxHeight;
        _tmpMaxHeight = _cursor.getInt(_cursorIndexOfMaxHeight);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new UserNoteEntity(_tmpId,_tmpContent,_tmpType,_tmpPin,_tmpTimeSecondCreate,_tmpTimeSecondUpdate,_tmpMaxWidth,_tmpMaxHeight,_tmpPassword,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserNoteEntity getNoteByID(final int id) {
    final String _sql = "SELECT*FROM user_note_entity WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type_note");
      final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pin_widget");
      final int _cursorIndexOfTimeSecondCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_second_create");
      final int _cursorIndexOfTimeSecondUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "time_second_update");
      final int _cursorIndexOfMaxWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "max_width");
      final int _cursorIndexOfMaxHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "max_height");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final UserNoteEntity _result;
      // Only the first row is mapped and any later row with the same id is ignored; no row at all
      // yields null, so callers must check the result.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpPin;
        _tmpPin = _cursor.getInt(_cursorIndexOfPin);
        final int _tmpTimeSecondCreate;
        _tmpTimeSecondCreate = _cursor.getInt(_cursorIndexOfTimeSecondCreate);
        final int _tmpTimeSecondUpdate;
        _tmpTimeSecondUpdate = _cursor.getInt(_cursorIndexOfTimeSecondUpdate);
        final int _tmpMaxWidth;
        _tmpMaxWidth = _cursor.getInt(_cursorIndexOfMaxWidth);
        final int _tmpMaxHeight;
        _tmpMaxHeight = _cursor.getInt(_cursorIndexOfMaxHeight);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result = new UserNoteEntity(_tmpId,_tmpContent,_tmpType,_tmpPin,_tmpTimeSecondCreate,_tmpTimeSecondUpdate,_tmpMaxWidth,_tmpMaxHeight,_tmpPassword,_tmpName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column here maps straight to int or String, so no type
   * converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
