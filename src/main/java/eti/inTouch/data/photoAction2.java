package eti.inTouch.data;

/** photoAction on the in-app camera, photoReport2 (setting.NEW_CAMERA = "1"). */
public class photoAction2 extends photoAction {
    @Override
    boolean newCamera() {
        return true;
    }
}
