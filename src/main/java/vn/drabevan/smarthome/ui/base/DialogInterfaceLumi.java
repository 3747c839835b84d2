/*
 * Callbacks a two-button dialog calls after its Cancel or OK is tapped.
 */
package vn.drabevan.smarthome.ui.base;

public interface DialogInterfaceLumi {
    public void OnClickCancel();

    public void OnClickOk();
}
