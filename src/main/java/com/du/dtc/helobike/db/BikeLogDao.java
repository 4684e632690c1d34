/*
 * Data-access contract for BikeLogEntity rows: insert one, query by start time or time range,
 * delete by cutoff.
 */
package com.du.dtc.helobike.db;

import java.util.List;

/**
 * DAO for bike telemetry logs.
 */
public interface BikeLogDao {
    
    void insertLog(BikeLogEntity log);

    List<BikeLogEntity> getLogsSince(long startTime);

    List<BikeLogEntity> getLogsByTimeRange(long start, long end);

    void deleteOlderThan(long cutoff);
}
