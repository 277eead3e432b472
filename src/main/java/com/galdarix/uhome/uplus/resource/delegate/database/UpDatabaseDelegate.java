/*
 * Declares the storage contract for resource records and the queries that produced them. It covers
 * lookup of a single record by name, type and version, and list lookups by name and type or by a
 * stored query. It also covers insert, update and delete with boolean results, links between a
 * query and its records, transaction bracketing, and a full data wipe.
 */
package com.galdarix.uhome.uplus.resource.delegate.database;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;

import java.util.List;

public interface UpDatabaseDelegate {

    UpResourceInfo searchResourceInfo(String name, String type, String version);

    List<UpResourceInfo> searchResourceList(String name, String type);

    List<UpResourceInfo> searchResourceList(UpResourceQuery resourceQuery);

    UpResourceQuery searchResourceQuery(int queryType, String name, String type);

    boolean insertResourceInfo(UpResourceInfo resourceInfo);

    boolean updateResourceInfo(UpResourceInfo resourceInfo);

    boolean deleteResourceInfo(UpResourceInfo resourceInfo);

    boolean insertResourceQuery(UpResourceQuery resourceQuery);

    boolean updateResourceQuery(UpResourceQuery resourceQuery);

    boolean deleteResourceQuery(UpResourceQuery resourceQuery);

    boolean insertRelation(UpResourceQuery resourceQuery, UpResourceInfo resourceInfo);

    /**
     * Takes only the query, so relations are removed per query rather than per single resource
     * record.
     */
    boolean deleteRelation(UpResourceQuery resourceQuery);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void emptyAllData();
}
