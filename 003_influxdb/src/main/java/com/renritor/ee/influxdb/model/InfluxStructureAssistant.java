/*
 * Turns a LIKE-style mask into a regular expression and scans databases, then each database's
 * measurements, adding matches in that order. The collected list is cut to maxResults only at the
 * end.
 */
package com.renritor.ee.influxdb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;

/**
 * Object search: databases and measurements whose names match a mask ('%' any text, '_' one
 * character). With a database as parent only its measurements are searched.
 */
public class InfluxStructureAssistant implements DBSStructureAssistant {
    private final InfluxDataSource dataSource;

    public InfluxStructureAssistant(InfluxDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public List<DBSObject> findObjectsByMask(DBRProgressMonitor monitor, DBSObject parentObject, String objectNameMask, boolean caseSensitive, int maxResults) throws DBException {
        StringBuilder regex = new StringBuilder();
        // The zero-width lookbehind and lookahead split around each % and _, so every wildcard
        // becomes its own part and the text between stays whole. C_U splits into C, _, U and
        // becomes \QC\E.\QU\E, and quoting makes characters such as a dot match only themselves.
        for (String part : objectNameMask.split("((?<=[%_])|(?=[%_]))")) {
            regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
        }
        // With caseSensitive false, C_U matches cpu; with true it does not. Because matches() is
        // used below, the mask must cover the whole name.
        Pattern pattern = Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        List<DBSObject> result = new ArrayList<>();
        // A database parent narrows the search to that one database and drops the database itself
        // as a candidate. Any other parent, null included, searches every database of the source.
        List<InfluxDatabase> databases = parentObject instanceof InfluxDatabase ?
            List.of((InfluxDatabase) parentObject) : dataSource.getDatabases();
        for (InfluxDatabase database : databases) {
            if (!(parentObject instanceof InfluxDatabase) && pattern.matcher(database.getName()).matches()) {
                result.add(database);
            }
            // Measurements are loaded for each scanned database even after maxResults matches
            // exist, because the cut happens only after the loops.
            for (InfluxMeasurement measurement : database.getMeasurements(monitor)) {
                if (pattern.matcher(measurement.getName()).matches()) {
                    result.add(measurement);
                }
            }
        }
        // subList returns a view of result. With mask % and maxResults 1, only the first database
        // listed is returned.
        return result.size() > maxResults ? result.subList(0, maxResults) : result;
    }
}
