/*
 * Static helpers that take a shape container as an explicit first argument, call the matching
 * creation method on it, and return the new shape typed as the generic shape interface.
 */
package org.apache.poi.xslf.usermodel;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import org.apache.poi.sl.usermodel.AutoShape;
import org.apache.poi.sl.usermodel.ConnectorShape;
import org.apache.poi.sl.usermodel.FreeformShape;
import org.apache.poi.sl.usermodel.GroupShape;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.PictureShape;
import org.apache.poi.sl.usermodel.TextBox;

/**
 * Default-method bridges for {@link XSLFShapeContainer}; each one forwards to the container's own factory method.
 */
@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class XSLFShapeContainer$_CC {
    /**
     * The call dispatches on the runtime type of _this, so the class implementing the container
     * decides which shape gets built.
     */
    public static AutoShape $default$createAutoShape(XSLFShapeContainer _this) {
        return _this.createAutoShape();
    }

    public static ConnectorShape $default$createConnector(XSLFShapeContainer _this) {
        return _this.createConnector();
    }

    public static FreeformShape $default$createFreeform(XSLFShapeContainer _this) {
        return _this.createFreeform();
    }

    public static GroupShape $default$createGroup(XSLFShapeContainer _this) {
        return _this.createGroup();
    }

    /**
     * The picture data goes through unchanged, and a null value reaches createPicture without any
     * check here.
     */
    public static PictureShape $default$createPicture(XSLFShapeContainer _this, PictureData pictureData) {
        return _this.createPicture(pictureData);
    }

    /**
     * This class keeps no state of its own, so these helpers may be called in any order.
     */
    public static TextBox $default$createTextBox(XSLFShapeContainer _this) {
        return _this.createTextBox();
    }
}
