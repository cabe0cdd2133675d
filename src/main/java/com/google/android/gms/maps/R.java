package com.google.android.gms.maps;

public final class R {

    private R() {
    }

    public static final class id {

        private id() {
        }

        public static final int hybrid = 0x7f0900c4;

        public static final int none = 0x7f0900f3;

        public static final int normal = 0x7f0900f4;

        public static final int satellite = 0x7f09015a;

        public static final int terrain = 0x7f0901ac;
    }

    public static final class attr {

        private attr() {
        }

        public static final int ambientEnabled = 0x7f04002b;

        public static final int backgroundColor = 0x7f040035;

        public static final int cameraBearing = 0x7f04004a;

        public static final int cameraMaxZoomPreference = 0x7f04004b;

        public static final int cameraMinZoomPreference = 0x7f04004c;

        public static final int cameraTargetLat = 0x7f04004d;

        public static final int cameraTargetLng = 0x7f04004e;

        public static final int cameraTilt = 0x7f04004f;

        public static final int cameraZoom = 0x7f040050;

        public static final int latLngBoundsNorthEastLatitude = 0x7f0400ae;

        public static final int latLngBoundsNorthEastLongitude = 0x7f0400af;

        public static final int latLngBoundsSouthWestLatitude = 0x7f0400b0;

        public static final int latLngBoundsSouthWestLongitude = 0x7f0400b1;

        public static final int liteMode = 0x7f0400c9;

        public static final int mapId = 0x7f0400cc;

        public static final int mapType = 0x7f0400cd;

        public static final int uiCompass = 0x7f040136;

        public static final int uiMapToolbar = 0x7f040137;

        public static final int uiRotateGestures = 0x7f040138;

        public static final int uiScrollGestures = 0x7f040139;

        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f04013a;

        public static final int uiTiltGestures = 0x7f04013b;

        public static final int uiZoomControls = 0x7f04013c;

        public static final int uiZoomGestures = 0x7f04013d;

        public static final int useViewLifecycle = 0x7f04013e;

        public static final int zOrderOnTop = 0x7f04014f;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int MapAttrs_ambientEnabled = 0;

        public static final int MapAttrs_backgroundColor = 1;

        public static final int MapAttrs_cameraBearing = 2;

        public static final int MapAttrs_cameraMaxZoomPreference = 3;

        public static final int MapAttrs_cameraMinZoomPreference = 4;

        public static final int MapAttrs_cameraTargetLat = 5;

        public static final int MapAttrs_cameraTargetLng = 6;

        public static final int MapAttrs_cameraTilt = 7;

        public static final int MapAttrs_cameraZoom = 8;

        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;

        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;

        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;

        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;

        public static final int MapAttrs_liteMode = 13;

        public static final int MapAttrs_mapId = 14;

        public static final int MapAttrs_mapType = 15;

        public static final int MapAttrs_uiCompass = 16;

        public static final int MapAttrs_uiMapToolbar = 17;

        public static final int MapAttrs_uiRotateGestures = 18;

        public static final int MapAttrs_uiScrollGestures = 19;

        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;

        public static final int MapAttrs_uiTiltGestures = 21;

        public static final int MapAttrs_uiZoomControls = 22;

        public static final int MapAttrs_uiZoomGestures = 23;

        public static final int MapAttrs_useViewLifecycle = 24;

        public static final int MapAttrs_zOrderOnTop = 25;

        public static final int[] MapAttrs = {0x7f04002b, 0x7f040035, 0x7f04004a,
                0x7f04004b, 0x7f04004c, 0x7f04004d, 0x7f04004e, 0x7f04004f,
                0x7f040050, 0x7f0400ae, 0x7f0400af, 0x7f0400b0, 0x7f0400b1,
                0x7f0400c9, 0x7f0400cc, 0x7f0400cd, 0x7f040136, 0x7f040137,
                0x7f040138, 0x7f040139, 0x7f04013a, 0x7f04013b, 0x7f04013c,
                0x7f04013d, 0x7f04013e, 0x7f04014f};
    }
}
