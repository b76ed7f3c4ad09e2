/*
 * Wraps FileProvider so that failures in attaching, type lookup, opening, querying or deleting are
 * caught instead of thrown. Each caught exception is printed only when Logger.enabled is set and
 * is replaced by a fallback result. Inserts and updates change nothing.
 */
package com.lb.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import app.base.Logger;

public class CustomFileProvider extends FileProvider {

   /**
    * Deletes the file that FileUriResolver maps the URI to, reporting 1 row when File.delete
    * succeeds and 0 when it fails or resolution throws.
    */
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      try{
         return FileUriResolver.resolveFile(uri).delete() ? 1: 0;
      }catch (Exception e){
         if(Logger.enabled) {
            e.printStackTrace();
         }
      }
      return 0;
   }

   public void attachInfo(Context context, ProviderInfo info) {
      try{
         super.attachInfo(context, info);
      }catch (Exception e){
         if(Logger.enabled) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Falls back to the generic binary MIME type when the parent lookup throws.
    */
   public String getType(Uri uri) {
      try{
         return super.getType(uri);
      }catch (Exception e){
         if(Logger.enabled) {
            e.printStackTrace();
         }
      }
      return "application/octet-stream";
   }

   public Uri insert(Uri uri, ContentValues values) {
      return null;
   }

   /**
    * Returns null rather than throwing when the parent cannot open the URI, so callers must check
    * for null.
    */
   public ParcelFileDescriptor openFile(Uri uri, String mode) {
      try{
         return super.openFile(uri, mode);
      }catch (Exception e){
         if(Logger.enabled) {
            e.printStackTrace();
         }
      }
      return null;
   }

   public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
      try{
         return super.query(uri, projection, queryArgs, cancellationSignal);
      }catch (Exception e){
         if(Logger.enabled) {
            e.printStackTrace();
         }
      }
      return null;
   }

   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
   }
}
