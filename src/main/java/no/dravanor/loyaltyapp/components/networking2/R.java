package no.dravanor.loyaltyapp.components.networking2;

public final class R {
    public static final class string {
        public static final int internal_error = 2131034152;
        public static final int network_api_error = 2131034155;
        public static final int network_unavailable_error = 2131034156;
        public static final int no_internet_connection = 2131034157;
        public static final int unauthorized_error = 2131034158;
        public static final int unavailable_error = 2131034159;
        public static final int unexpected_error = 2131034160;
    }
}
