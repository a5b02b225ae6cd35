/*
 * Builds the input for an Eclipse compare editor from two database objects: prepareInput reads the
 * batch size preference and hands off to compareRows, which reads each object page by page through
 * readRows into a RowCollector, sorts the rows as text and wraps each side in a RowsElement. Both
 * sides must be data containers. Read failures surface as InvocationTargetException and
 * cancellation as InterruptedException.
 */
package com.renritor.ui.data.compare;

import com.renritor.ui.data.compare.internal.DataCompareActivator;
import com.renritor.ui.data.compare.internal.DataCompareMessages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.preferences.BundlePreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DefaultProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Compare editor input of two tables: each table's rows become sorted text lines, so the text
 * compare viewer marks the rows that differ.
 */
public class DataCompareEditorInput extends CompareEditorInput {

    private final DBSObject left;
    private final DBSObject right;

    /**
     * Each input gets its own CompareConfiguration, with the side labels taken from the object
     * names.
     */
    public DataCompareEditorInput(DBSObject left, DBSObject right) {
        super(new CompareConfiguration());
        this.left = left;
        this.right = right;
        CompareConfiguration configuration = getCompareConfiguration();
        configuration.setLeftLabel(left.getName());
        configuration.setRightLabel(right.getName());
        setTitle(DataCompareMessages.title);
    }

    @Override
    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // The batch size is read from the bundle's preference store on each comparison, so a
        // changed preference applies to the next run.
        int batchSize = new BundlePreferenceStore(DataCompareActivator.getDefault().getBundle()).getInt("data.compare.batch.size");
        return compareRows(new DefaultProgressMonitor(monitor), left, right, batchSize);
    }

    /** The two tables' rows as a text diff node, or null when they hold the same rows. */
    static DiffNode compareRows(DBRProgressMonitor dbMonitor, DBSObject left, DBSObject right, int batchSize)
        throws InvocationTargetException, InterruptedException {
        // Two units of work, one per table read.
        dbMonitor.beginTask(DataCompareMessages.title, 2);
        try {
            String leftText = readRows(dbMonitor, left, batchSize);
            dbMonitor.worked(1);
            String rightText = readRows(dbMonitor, right, batchSize);
            dbMonitor.worked(1);
            // The whole texts are compared, header line included, so differing column labels alone
            // still produce a node; null tells the compare framework there is nothing to show.
            if (leftText.equals(rightText)) {
                return null;
            }
            return new DiffNode(Differencer.CHANGE, null, new RowsElement(left, leftText), new RowsElement(right, rightText));
        } catch (DBException e) {
            // prepareInput may throw only these two checked types, so database errors are wrapped.
            throw new InvocationTargetException(e);
        } finally {
            // Runs on every exit, including failure and cancellation.
            dbMonitor.done();
        }
    }

    private static String readRows(DBRProgressMonitor monitor, DBSObject object, int batchSize) throws DBException, InterruptedException {
        if (!(object instanceof DBSDataContainer container)) {
            throw new DBException("'" + object.getName() + "' has no data to compare");
        }
        monitor.subTask(object.getName());
        // One collector serves all batches, so lines pile up across reads.
        RowCollector rows = new RowCollector();
        try (DBCSession session = DBUtils.openUtilSession(monitor, object, DataCompareMessages.title)) {
            // Offsets step by batchSize, and the loop stops after the first read that adds fewer
            // rows than a batch. With 5 rows and a batch of 2, reads start at 0, 2 and 4, and the
            // last adds 1 row; with exactly 4 rows, the third read at 4 adds none and ends it.
            for (long offset = 0; ; offset += batchSize) {
                // Cancellation is checked only between batches.
                if (monitor.isCanceled()) {
                    throw new InterruptedException();
                }
                int before = rows.lines.size();
                // No execution source, filter or flags; the batch size serves as both the row
                // limit and the fetch size.
                container.readData(null, session, rows, null, offset, batchSize, 0, batchSize);
                if (rows.lines.size() - before < batchSize) {
                    break;
                }
            }
        }
        List<String> lines = rows.lines;
        // Natural string order, so the tables' own row order does not matter. It compares
        // character by character, so 10 | x comes before 2 | y. Duplicate rows are kept.
        lines.sort(null);
        // The header goes first, and it stays empty if no read ever reported its columns.
        StringBuilder text = new StringBuilder(rows.header);
        for (String line : lines) {
            // Every row ends with a newline, the last one too.
            text.append(line).append('\n');
        }
        return text.toString();
    }

    private static class RowCollector implements DBDDataReceiver {
        /**
         * Read directly by readRows, which counts them per batch.
         */
        private final List<String> lines = new ArrayList<>();
        /**
         * Each batch's fetchStart overwrites it with the labels of that read.
         */
        private String header = "";

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
            StringBuilder names = new StringBuilder();
            // Labels are joined by ' | ' and ended by a newline, so columns id and name give id |
            // name followed by a newline.
            resultSet.getMeta().getAttributes().forEach(a -> names.append(names.length() == 0 ? "" : " | ").append(a.getLabel()));
            header = names.append('\n').toString();
        }

        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
            int count = resultSet.getMeta().getAttributes().size();
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < count; i++) {
                // Values are joined the same way in column order, and a null value is appended as
                // the text null.
                line.append(i == 0 ? "" : " | ").append(resultSet.getAttributeValue(i));
            }
            lines.add(line.toString());
        }

        /**
         * Nothing to finish or release: all state lives in the two fields.
         */
        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
        }

        @Override
        public void close() {
        }
    }

    /**
     * One side of the diff, typed as text so the compare UI shows it in a text viewer.
     */
    private static class RowsElement implements ITypedElement, IEncodedStreamContentAccessor {
        private final DBSObject object;
        private final String text;

        RowsElement(DBSObject object, String text) {
            this.object = object;
            this.text = text;
        }

        @Override
        public String getName() {
            return object.getName();
        }

        @Override
        public Image getImage() {
            return null;
        }

        @Override
        public String getType() {
            return ITypedElement.TEXT_TYPE;
        }

        /**
         * A new stream on each call, so the viewer can read the contents more than once; the bytes
         * are UTF-8, matching getCharset.
         */
        @Override
        public InputStream getContents() {
            return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getCharset() {
            return StandardCharsets.UTF_8.name();
        }
    }
}
