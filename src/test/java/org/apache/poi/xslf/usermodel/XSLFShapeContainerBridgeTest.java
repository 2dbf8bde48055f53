package org.apache.poi.xslf.usermodel;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.Shape;
import org.junit.Test;

public class XSLFShapeContainerBridgeTest {
    @Test
    public void eachBridgeCreatesItsShapeOnTheGivenSlide() throws Exception {
        try (XMLSlideShow show = new XMLSlideShow()) {
            XSLFSlide slide = show.createSlide();
            assertOnSlide(slide, XSLFAutoShape.class, XSLFShapeContainer$_CC.$default$createAutoShape(slide));
            assertOnSlide(slide, XSLFConnectorShape.class, XSLFShapeContainer$_CC.$default$createConnector(slide));
            assertOnSlide(slide, XSLFFreeformShape.class, XSLFShapeContainer$_CC.$default$createFreeform(slide));
            assertOnSlide(slide, XSLFGroupShape.class, XSLFShapeContainer$_CC.$default$createGroup(slide));
            assertOnSlide(slide, XSLFTextBox.class, XSLFShapeContainer$_CC.$default$createTextBox(slide));
            XSLFPictureData data = show.addPicture(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}, PictureData.PictureType.PNG);
            XSLFPictureShape picture = (XSLFPictureShape) XSLFShapeContainer$_CC.$default$createPicture(slide, data);
            assertOnSlide(slide, XSLFPictureShape.class, picture);
            assertSame(data, picture.getPictureData());
        }
    }

    private static void assertOnSlide(XSLFSlide slide, Class<?> type, Shape<?, ?> shape) {
        assertTrue(type.isInstance(shape));
        assertTrue(slide.getShapes().contains(shape));
    }
}
