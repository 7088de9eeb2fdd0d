/*
 * Serves read-only sponsor rows from the shared local database to calling packages that pass the
 * inherited package check. query gets a query builder from the StorageManager singleton's writable
 * database and maps projection keys to aliased SQL. It joins organizations to sponsorship level,
 * location, main image and group restrictions, then keeps sponsor organizations the current user's
 * groups may see. insert, update and delete change nothing and return null or zero.
 */
package com.pelnenix.bearing.client.eventguide.sponsors.content;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.contentproviderutil.SecureContentProvider;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.db.database.SQLiteQueryBuilderHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows access to Sponsor data
 *
 * This provider should be used to query sponsor information
 * To get the base sponsor uri, use {@link #getUri()}.
 */
public class SponsorsContentProvider extends SecureContentProvider {
    private static final String TAG = EventContentProvider.class.getSimpleName();

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_SPONSORS = 0;
    static {
        uriMatcher.addURI("com.pelnenix.appIYckw5j7mC.sponsors.provider", "sponsors", CODE_SPONSORS);
    }

    /**
     * The authority and path here match the pattern registered with uriMatcher under
     * CODE_SPONSORS.
     */
    public static Uri getUri() {
        return Uri.parse("content://com.pelnenix.appIYckw5j7mC.sponsors.provider/sponsors");
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A rejected caller gets a null cursor rather than an exception; the decision comes from
        // SecureContentProvider through the override at the end of this class.
        if (!verifyPackageIsAllowed(this.getCallingPackage(), TAG, "query")) {
            return null;
        }

        // A null database means storage is not available yet, so the method returns null before
        // the chained calls below would dereference it.
        if (StorageManager.getInstance().getWritableDatabase() == null) {
            return null;
        }

        SQLiteQueryBuilderHolder qb = StorageManager.getInstance().
            getWritableDatabase().
            getSQLiteQueryBuilder();

        // Keys are the exact strings a caller puts in projection, and values are the SQL actually
        // emitted, so requesting "o.pk" yields a cursor column named "_id", the name Android
        // cursor adapters expect.
        Map<String, String> projection_map = new HashMap<>();

        projection_map.put("o.pk", "o.pk AS _id");
        projection_map.put("o.oid", "o.oid AS oid");
        projection_map.put("o.featured", "o.featured AS featured");
        projection_map.put("a.asset_url", "a.asset_url AS asset_url");
        projection_map.put("o.organization_name", "o.organization_name AS organization_name");

        // Prefers the joined location's name, then the organization's own location_name, and falls
        // back to an empty string, so location_name is never NULL.
        projection_map.put("COALESCE(l.name, IFNULL(o.location_name,''))",
                "COALESCE(l.name, IFNULL(o.location_name,'')) AS location_name");

        // sponsorship_level is NULL when the organization has no matching sponsorship_levels row,
        // because that join is an outer join.
        projection_map.put("s.name", "s.name AS sponsorship_level");
        qb.setProjectionMap(projection_map);

        // Organizations joined with sponsorship levels, locations, main image assets and group restrictions
        String tables = "organizations o LEFT OUTER JOIN sponsorship_levels s ON o.sponsorship_level_oid = s.oid"
                + " LEFT OUTER JOIN locations l ON o.location_oid = l.oid"
                + " LEFT OUTER JOIN assets a ON a.entity_table_name = 'organizations' AND a.entity_record_oid  = o.oid"
                + " AND a.asset_type = 'IMAGE_MAIN' "
                + " LEFT OUTER JOIN ( SELECT entity_record_oid, COUNT(g.oid) > 0 AS accessible FROM group_restrictions gr"
                + " LEFT JOIN user_groups g ON (gr.group_oid = g.oid) WHERE entity_table_name = 'organizations'"
                + " GROUP BY gr.entity_record_oid ) gr ON o.oid = gr.entity_record_oid";

        qb.setTables(tables);

        // accessible comes from the subquery: COUNT(g.oid) counts only restrictions whose group is
        // in user_groups. An organization with two restrictions, one matching, gets 1 and is kept;
        // one with none matching gets 0 and is dropped; one with no restriction rows gets NULL and
        // is kept.
        qb.appendWhere("(gr.accessible IS NULL OR gr.accessible = 1)");

        // appendWhere adds raw text, so the leading " AND " is needed to join this to the previous
        // clause; is_sponsor is accepted in any of three truthy encodings.
        qb.appendWhere(" AND o.is_sponsor IN ('y', '1', 't')");

        // The caller's selection, arguments and sortOrder pass through unchanged; no grouping or
        // having clause is used.
        return qb.query(projection, selection, selectionArgs, null, null, sortOrder);
    }


    @Nullable
    @Override
    public String getType(Uri uri) {
        return "sponsor";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean verifyPackageIsAllowed(String callingPackage, String TAG, String functionName) {
        return super.verifyPackageIsAllowed(callingPackage, TAG, functionName);
    }
}
