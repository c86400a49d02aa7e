/*
 * Holds the result of a payment as plain mutable data: a message, an integer status, an Order
 * record, a PgResponse and a RazorpayPaymentResponse, plus a second payment shape,
 * RazorpayPaymentResponse2, that is declared here but not held by any field. Every getter and
 * setter only reads or assigns one field, with no validation, copying or defaults beyond Java's 0,
 * false and null. PgResponse splits into a Body of transaction details and a Head of metadata. The
 * two Razorpay types differ in which fields exist and in several field types. No method calls
 * another, so there is no required call order: a caller fills the objects through setters or
 * direct field access and reads them back the same way.
 */
package com.veltarel.model;

import java.util.Map;

/**
 * The default constructor sets nothing, so a new instance has status 0 and every reference field
 * null. Readers must null-check order, pg_response and rp_response before walking into them.
 */
public class SuccessPayment {
    /**
     * message, order, pg_response and status are public fields and also have accessors. A write
     * through the field and a write through the setter land in the same slot, and neither path
     * adds checks.
     */
    public String message;
    public Order order;
    public PgResponse pg_response;
    /**
     * This field has no access modifier, so code outside com.veltarel.model can reach it only
     * through getRp_response and setRp_response.
     */
    RazorpayPaymentResponse rp_response;
    /**
     * This status is an int, while Order.status is a String; the two are separate values. An unset
     * status reads as 0, the same as an explicit 0.
     */
    public int status;

    public String getMessage() {
        return this.message;
    }

    public Order getOrder() {
        return this.order;
    }

    public PgResponse getPg_response() {
        return this.pg_response;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned object are visible
     * through this SuccessPayment as well.
     */
    public RazorpayPaymentResponse getRp_response() {
        return this.rp_response;
    }

    public int getStatus() {
        return this.status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPg_response(PgResponse pgResponse) {
        this.pg_response = pgResponse;
    }

    /**
     * Stores the caller's object without copying it; passing null clears the value.
     */
    public void setRp_response(RazorpayPaymentResponse razorpayPaymentResponse) {
        this.rp_response = razorpayPaymentResponse;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Order is a static nested class, so new SuccessPayment.Order() works without an enclosing
     * SuccessPayment. Its fields have no modifier, so only code in com.veltarel.model reads them
     * directly, and everyone else goes through the public accessors.
     */
    public static class Order {
        /**
         * The int fields company_id, customer_id, id, payment_gateway_id and provider_id read 0
         * when never set, so 0 cannot be told apart from a missing value.
         */
        int company_id;
        String currency;
        String currency_code;
        int customer_id;
        int id;
        /**
         * Held as text, not as a number, so any arithmetic on it needs the caller to parse it, and
         * parsing fails on null or non-numeric text.
         */
        String no_of_devices;
        String notes;
        /**
         * Kept as a raw string; no date parsing or format check happens in this class.
         */
        String order_at;
        String order_reference_no;
        int payment_gateway_id;
        String pg_reference_no;
        String pg_txn_token;
        int provider_id;
        String status;
        /**
         * A double holds most decimal fractions only approximately. For example, setting 0.1 + 0.2
         * stores 0.30000000000000004, so compare and format this value with that in mind.
         */
        double total_amount;

        public int getCompany_id() {
            return this.company_id;
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getCurrency_code() {
            return this.currency_code;
        }

        public int getCustomer_id() {
            return this.customer_id;
        }

        public int getId() {
            return this.id;
        }

        public String getNo_of_devices() {
            return this.no_of_devices;
        }

        public String getNotes() {
            return this.notes;
        }

        public String getOrder_at() {
            return this.order_at;
        }

        public String getOrder_reference_no() {
            return this.order_reference_no;
        }

        public int getPayment_gateway_id() {
            return this.payment_gateway_id;
        }

        public String getPg_reference_no() {
            return this.pg_reference_no;
        }

        public String getPg_txn_token() {
            return this.pg_txn_token;
        }

        public int getProvider_id() {
            return this.provider_id;
        }

        public String getStatus() {
            return this.status;
        }

        public double getTotal_amount() {
            return this.total_amount;
        }

        public void setCompany_id(int company_id) {
            this.company_id = company_id;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public void setCustomer_id(int customer_id) {
            this.customer_id = customer_id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNo_of_devices(String no_of_devices) {
            this.no_of_devices = no_of_devices;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public void setOrder_at(String order_at) {
            this.order_at = order_at;
        }

        public void setOrder_reference_no(String order_reference_no) {
            this.order_reference_no = order_reference_no;
        }

        public void setPayment_gateway_id(int payment_gateway_id) {
            this.payment_gateway_id = payment_gateway_id;
        }

        public void setPg_reference_no(String pg_reference_no) {
            this.pg_reference_no = pg_reference_no;
        }

        public void setPg_txn_token(String pg_txn_token) {
            this.pg_txn_token = pg_txn_token;
        }

        public void setProvider_id(int provider_id) {
            this.provider_id = provider_id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTotal_amount(double total_amount) {
            this.total_amount = total_amount;
        }
    }

    /**
     * Both parts start null, so getBody().getTxnId() throws NullPointerException until setBody has
     * stored a Body.
     */
    public static class PgResponse {
        public Body body;
        public Head head;

        /**
         * Body is static, so it needs no enclosing PgResponse. txnAmount, refundAmt and txnDate
         * are Strings, unlike the numeric amounts in Order and the Razorpay types, so converting
         * them is left to the caller.
         */
        public static class Body {
            boolean authenticated;
            String bankName;
            String bankTxnId;
            String gatewayName;
            /**
             * The field keeps the is prefix, but its accessors are isPromoCodeValid() and
             * setPromoCodeValid(). Under the JavaBeans get/set/is convention the property is
             * therefore promoCodeValid, not isPromoCodeValid, and renaming either side changes the
             * name that bean-style tools see.
             */
            boolean isPromoCodeValid;
            String mid;
            String orderId;
            String paymentMode;
            String refundAmt;
            ResultInfo resultInfo;
            String txnAmount;
            String txnDate;
            String txnId;
            String txnToken;
            String txnType;

            /**
             * ResultInfo is an inner, non-static class, so each instance is tied to an enclosing
             * Body and is created as body.new ResultInfo(). Because the class and its constructor
             * are package-private, only code in com.veltarel.model can create one or call its
             * getters.
             */
            class ResultInfo {
                /**
                 * All three result values are plain strings that stay null until set, and this
                 * class does not interpret them.
                 */
                String resultCode;
                String resultMsg;
                String resultStatus;

                ResultInfo() {
                }

                public String getResultCode() {
                    return this.resultCode;
                }

                public String getResultMsg() {
                    return this.resultMsg;
                }

                public String getResultStatus() {
                    return this.resultStatus;
                }

                public void setResultCode(String resultCode) {
                    this.resultCode = resultCode;
                }

                public void setResultMsg(String resultMsg) {
                    this.resultMsg = resultMsg;
                }

                public void setResultStatus(String resultStatus) {
                    this.resultStatus = resultStatus;
                }
            }

            public String getBankName() {
                return this.bankName;
            }

            public String getBankTxnId() {
                return this.bankTxnId;
            }

            public String getGatewayName() {
                return this.gatewayName;
            }

            public String getMid() {
                return this.mid;
            }

            public String getOrderId() {
                return this.orderId;
            }

            public String getPaymentMode() {
                return this.paymentMode;
            }

            public String getRefundAmt() {
                return this.refundAmt;
            }

            /**
             * A public method that returns a package-private type. Outside com.veltarel.model the
             * result can be stored only as Object or passed along, because ResultInfo's getters
             * are not accessible there.
             */
            public ResultInfo getResultInfo() {
                return this.resultInfo;
            }

            public String getTxnAmount() {
                return this.txnAmount;
            }

            public String getTxnDate() {
                return this.txnDate;
            }

            public String getTxnId() {
                return this.txnId;
            }

            public String getTxnToken() {
                return this.txnToken;
            }

            public String getTxnType() {
                return this.txnType;
            }

            /**
             * authenticated reads false when never set, exactly like an explicit false.
             */
            public boolean isAuthenticated() {
                return this.authenticated;
            }

            public boolean isPromoCodeValid() {
                return this.isPromoCodeValid;
            }

            public void setAuthenticated(boolean authenticated) {
                this.authenticated = authenticated;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public void setBankTxnId(String bankTxnId) {
                this.bankTxnId = bankTxnId;
            }

            public void setGatewayName(String gatewayName) {
                this.gatewayName = gatewayName;
            }

            public void setMid(String mid) {
                this.mid = mid;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public void setPaymentMode(String paymentMode) {
                this.paymentMode = paymentMode;
            }

            /**
             * The parameter has the same name as the field, so the this. prefix is what makes the
             * assignment reach the field. Without it the parameter would be assigned to itself and
             * the field would stay unchanged.
             */
            public void setPromoCodeValid(boolean isPromoCodeValid) {
                this.isPromoCodeValid = isPromoCodeValid;
            }

            public void setRefundAmt(String refundAmt) {
                this.refundAmt = refundAmt;
            }

            /**
             * The ResultInfo passed in may belong to a different Body instance; an inner instance
             * keeps the outer reference it was created with, wherever it is later stored.
             */
            public void setResultInfo(ResultInfo resultInfo) {
                this.resultInfo = resultInfo;
            }

            public void setTxnAmount(String txnAmount) {
                this.txnAmount = txnAmount;
            }

            public void setTxnDate(String txnDate) {
                this.txnDate = txnDate;
            }

            public void setTxnId(String txnId) {
                this.txnId = txnId;
            }

            public void setTxnToken(String txnToken) {
                this.txnToken = txnToken;
            }

            public void setTxnType(String txnType) {
                this.txnType = txnType;
            }
        }

        /**
         * Head is package-private, so callers outside com.veltarel.model can call getHead() but
         * cannot name the Head type or its getters. Keep that in mind before widening or narrowing
         * it.
         */
        static class Head {
            /**
             * All three head values are stored as plain strings; nothing in this class parses or
             * compares them.
             */
            String responseTimestamp;
            String signature;
            String version;

            Head() {
            }

            public String getResponseTimestamp() {
                return this.responseTimestamp;
            }

            public String getSignature() {
                return this.signature;
            }

            public String getVersion() {
                return this.version;
            }

            public void setResponseTimestamp(String responseTimestamp) {
                this.responseTimestamp = responseTimestamp;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }

            public void setVersion(String version) {
                this.version = version;
            }
        }

        public Body getBody() {
            return this.body;
        }

        public Head getHead() {
            return this.head;
        }

        public void setBody(Body body) {
            this.body = body;
        }

        /**
         * Head's constructor is package-private, so outside this package the only values a caller
         * can pass here are null or a Head obtained from another PgResponse's getHead().
         */
        public void setHead(Head head) {
            this.head = head;
        }
    }

    /**
     * The fields are private, so other classes in the package must use the accessors, although
     * code inside SuccessPayment can still reach them. amount, amount_refunded, fee and tax are
     * plain ints, so an absent value and 0 look the same here, while RazorpayPaymentResponse2 uses
     * Integer for fee and tax.
     */
    public static class RazorpayPaymentResponse {
        private AcquirerData acquirer_data;
        private int amount;
        private int amount_refunded;
        private String bank;
        private boolean captured;
        private String card_id;
        private String contact;
        /**
         * created_at is an int here and a long in RazorpayPaymentResponse2. An int holds at most
         * 2147483647, so a larger value cannot be stored in this field.
         */
        private int created_at;
        private String currency;
        private String customer_id;
        private String description;
        private String email;
        private String entity;
        private String error_code;
        private String error_description;
        private String error_reason;
        private String error_source;
        private String error_step;
        private int fee;
        private String id;
        private boolean international;
        private String invoice_id;
        private String method;
        private Notes notes;
        private String order_id;
        private String refund_status;
        private String status;
        private int tax;
        private String token_id;
        private String vpa;
        private String wallet;

        /**
         * Shares its simple name with RazorpayPaymentResponse2.AcquirerData but holds a different
         * field. Code outside the enclosing class must qualify the name, for example
         * SuccessPayment.RazorpayPaymentResponse.AcquirerData, to pick the right one.
         */
        public static class AcquirerData {
            private String authentication_reference_number;

            public String getAuthentication_reference_number() {
                return this.authentication_reference_number;
            }

            public void setAuthentication_reference_number(String authentication_reference_number) {
                this.authentication_reference_number = authentication_reference_number;
            }
        }

        /**
         * Notes is an inner, non-static, package-private class, so it is created as response.new
         * Notes() from inside the package and stays bound to that enclosing response. Its one int
         * user field reads 0 when unset, whereas RazorpayPaymentResponse2 keeps notes as a map of
         * arbitrary string keys.
         */
        class Notes {
            int user;

            Notes() {
            }

            public int getUser() {
                return this.user;
            }

            public void setUser(int user) {
                this.user = user;
            }
        }

        public AcquirerData getAcquirer_data() {
            return this.acquirer_data;
        }

        public int getAmount() {
            return this.amount;
        }

        public int getAmount_refunded() {
            return this.amount_refunded;
        }

        public String getBank() {
            return this.bank;
        }

        public String getCard_id() {
            return this.card_id;
        }

        public String getContact() {
            return this.contact;
        }

        public int getCreated_at() {
            return this.created_at;
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getCustomer_id() {
            return this.customer_id;
        }

        public String getDescription() {
            return this.description;
        }

        public String getEmail() {
            return this.email;
        }

        public String getEntity() {
            return this.entity;
        }

        public String getError_code() {
            return this.error_code;
        }

        public String getError_description() {
            return this.error_description;
        }

        public String getError_reason() {
            return this.error_reason;
        }

        public String getError_source() {
            return this.error_source;
        }

        public String getError_step() {
            return this.error_step;
        }

        public int getFee() {
            return this.fee;
        }

        public String getId() {
            return this.id;
        }

        public String getInvoice_id() {
            return this.invoice_id;
        }

        public String getMethod() {
            return this.method;
        }

        /**
         * A public getter returning the package-private Notes type, so callers outside the package
         * cannot name the result or call getUser on it.
         */
        public Notes getNotes() {
            return this.notes;
        }

        public String getOrder_id() {
            return this.order_id;
        }

        public String getRefund_status() {
            return this.refund_status;
        }

        public String getStatus() {
            return this.status;
        }

        public int getTax() {
            return this.tax;
        }

        public String getToken_id() {
            return this.token_id;
        }

        public String getVpa() {
            return this.vpa;
        }

        public String getWallet() {
            return this.wallet;
        }

        public boolean isCaptured() {
            return this.captured;
        }

        public boolean isInternational() {
            return this.international;
        }

        /**
         * Takes this class's AcquirerData only; a RazorpayPaymentResponse2.AcquirerData is an
         * unrelated type and will not compile here.
         */
        public void setAcquirer_data(AcquirerData acquirerData) {
            this.acquirer_data = acquirerData;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setAmount_refunded(int amount_refunded) {
            this.amount_refunded = amount_refunded;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public void setCaptured(boolean captured) {
            this.captured = captured;
        }

        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }

        public void setError_code(String error_code) {
            this.error_code = error_code;
        }

        public void setError_description(String error_description) {
            this.error_description = error_description;
        }

        public void setError_reason(String error_reason) {
            this.error_reason = error_reason;
        }

        public void setError_source(String error_source) {
            this.error_source = error_source;
        }

        public void setError_step(String error_step) {
            this.error_step = error_step;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInternational(boolean international) {
            this.international = international;
        }

        public void setInvoice_id(String invoice_id) {
            this.invoice_id = invoice_id;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        /**
         * Stores the given Notes as is. Because the constructor is package-private, outside
         * callers can pass only null or a Notes taken from another response.
         */
        public void setNotes(Notes notes) {
            this.notes = notes;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setRefund_status(String refund_status) {
            this.refund_status = refund_status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTax(int tax) {
            this.tax = tax;
        }

        public void setToken_id(String token_id) {
            this.token_id = token_id;
        }

        public void setVpa(String vpa) {
            this.vpa = vpa;
        }

        public void setWallet(String wallet) {
            this.wallet = wallet;
        }
    }

    /**
     * Compared with RazorpayPaymentResponse, this shape has no customer_id or token_id, adds upi,
     * keeps notes as a map, stores created_at as a long and uses Integer for fee and tax. Its
     * fields have no modifier, so code in com.veltarel.model can reach them without the accessors.
     */
    public static class RazorpayPaymentResponse2 {
        AcquirerData acquirer_data;
        int amount;
        int amount_refunded;
        String bank;
        boolean captured;
        String card_id;
        String contact;
        /**
         * A long, so values above the int limit of 2147483647 that RazorpayPaymentResponse cannot
         * hold fit here.
         */
        long created_at;
        String currency;
        String description;
        String email;
        String entity;
        String error_code;
        String error_description;
        String error_reason;
        String error_source;
        String error_step;
        /**
         * fee and tax are Integer, so null means never set and differs from 0. Unboxing a null, as
         * in int f = getFee(), throws NullPointerException.
         */
        Integer fee;
        String id;
        boolean international;
        String invoice_id;
        String method;
        /**
         * The setter stores the caller's map and getNotes hands back that same map, so edits made
         * on either side show on both.
         */
        Map<String, String> notes;
        String order_id;
        String refund_status;
        String status;
        Integer tax;
        UpiData upi;
        /**
         * vpa exists both here and inside UpiData; the two are independent fields and nothing in
         * this class keeps them in step.
         */
        String vpa;
        String wallet;

        /**
         * Inside RazorpayPaymentResponse2 the simple name AcquirerData resolves to this nested
         * class, with rrn and upi_transaction_id, not to the one in RazorpayPaymentResponse.
         */
        public static class AcquirerData {
            String rrn;
            String upi_transaction_id;

            public String getRrn() {
                return this.rrn;
            }

            public String getUpi_transaction_id() {
                return this.upi_transaction_id;
            }

            public void setRrn(String rrn) {
                this.rrn = rrn;
            }

            public void setUpi_transaction_id(String upi_transaction_id) {
                this.upi_transaction_id = upi_transaction_id;
            }
        }

        /**
         * Static, so new SuccessPayment.RazorpayPaymentResponse2.UpiData() works without an
         * enclosing response. Its vpa is null until set.
         */
        public static class UpiData {
            String vpa;

            public String getVpa() {
                return this.vpa;
            }

            public void setVpa(String vpa) {
                this.vpa = vpa;
            }
        }

        public AcquirerData getAcquirer_data() {
            return this.acquirer_data;
        }

        public int getAmount() {
            return this.amount;
        }

        public int getAmount_refunded() {
            return this.amount_refunded;
        }

        public String getBank() {
            return this.bank;
        }

        public String getCard_id() {
            return this.card_id;
        }

        public String getContact() {
            return this.contact;
        }

        public long getCreated_at() {
            return this.created_at;
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getDescription() {
            return this.description;
        }

        public String getEmail() {
            return this.email;
        }

        public String getEntity() {
            return this.entity;
        }

        public String getError_code() {
            return this.error_code;
        }

        public String getError_description() {
            return this.error_description;
        }

        public String getError_reason() {
            return this.error_reason;
        }

        public String getError_source() {
            return this.error_source;
        }

        public String getError_step() {
            return this.error_step;
        }

        /**
         * May return null when fee was never set, so callers that need an int must check for null
         * first.
         */
        public Integer getFee() {
            return this.fee;
        }

        public String getId() {
            return this.id;
        }

        public String getInvoice_id() {
            return this.invoice_id;
        }

        public String getMethod() {
            return this.method;
        }

        public Map<String, String> getNotes() {
            return this.notes;
        }

        public String getOrder_id() {
            return this.order_id;
        }

        public String getRefund_status() {
            return this.refund_status;
        }

        public String getStatus() {
            return this.status;
        }

        public Integer getTax() {
            return this.tax;
        }

        public UpiData getUpi() {
            return this.upi;
        }

        public String getVpa() {
            return this.vpa;
        }

        public String getWallet() {
            return this.wallet;
        }

        public boolean isCaptured() {
            return this.captured;
        }

        public boolean isInternational() {
            return this.international;
        }

        public void setAcquirer_data(AcquirerData acquirerData) {
            this.acquirer_data = acquirerData;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setAmount_refunded(int amount_refunded) {
            this.amount_refunded = amount_refunded;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public void setCaptured(boolean captured) {
            this.captured = captured;
        }

        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }

        public void setError_code(String error_code) {
            this.error_code = error_code;
        }

        public void setError_description(String error_description) {
            this.error_description = error_description;
        }

        public void setError_reason(String error_reason) {
            this.error_reason = error_reason;
        }

        public void setError_source(String error_source) {
            this.error_source = error_source;
        }

        public void setError_step(String error_step) {
            this.error_step = error_step;
        }

        public void setFee(Integer fee) {
            this.fee = fee;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInternational(boolean international) {
            this.international = international;
        }

        public void setInvoice_id(String invoice_id) {
            this.invoice_id = invoice_id;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        /**
         * Accepts null as well as a map; a null map makes any later getNotes().get(...) call throw
         * NullPointerException.
         */
        public void setNotes(Map<String, String> notes) {
            this.notes = notes;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setRefund_status(String refund_status) {
            this.refund_status = refund_status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Passing null marks tax as absent, which is distinct from setting 0.
         */
        public void setTax(Integer tax) {
            this.tax = tax;
        }

        public void setUpi(UpiData upiData) {
            this.upi = upiData;
        }

        /**
         * Sets only the top-level vpa. UpiData.vpa is set through getUpi().setVpa, which throws
         * NullPointerException while upi is still null.
         */
        public void setVpa(String vpa) {
            this.vpa = vpa;
        }

        public void setWallet(String wallet) {
            this.wallet = wallet;
        }
    }
}
