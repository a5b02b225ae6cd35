package com.renritor.ee.vqb.ui.editor.panel;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop of a query element inside the builder: the element object itself is handed over,
 * only a marker goes through the native transfer.
 */
class QueryExpressionTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "vqb-query-expression-" + System.currentTimeMillis();
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final QueryExpressionTransfer INSTANCE = new QueryExpressionTransfer();

    private Object element;

    static QueryExpressionTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        element = object;
        super.javaToNative(TYPE_NAME.getBytes(), transferData);
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        return super.nativeToJava(transferData) == null ? null : element;
    }

    @Override
    protected String[] getTypeNames() {
        return new String[]{TYPE_NAME};
    }

    @Override
    protected int[] getTypeIds() {
        return new int[]{TYPE_ID};
    }
}
