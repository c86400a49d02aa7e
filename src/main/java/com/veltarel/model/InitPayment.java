/*
 * Holds the result of starting a payment as a tree of plain mutable holders: a message and an int
 * status at the top, then an Order record, a PgResponse with a head and a body, and a
 * RazorpayResponse with its own notes. None of the types has logic beyond getting and setting a
 * field, so each value is whatever a caller last stored, and unset fields keep Java defaults
 * (null, 0, 0.0, false). Every nested type is an inner, non-static class, so each instance is tied
 * to an instance of its enclosing class: an Order needs an InitPayment, and a ResultInfo needs a
 * Body, which needs a PgResponse.
 */
package com.veltarel.model;

/**
 * Nothing in this class links status or message to which response section is filled, so
 * pg_response and rp_response may each be null independently of the other.
 */
public class InitPayment {

    String message;
    /**
     * order is public and is also reachable through getOrder and setOrder; both paths read and
     * write the same field, so assigning it directly has the same effect as calling the setter.
     */
    public Order order;
    PgResponse pg_response;
    RazorpayResponse rp_response;
    /**
     * status is a primitive int, so a value that was never set reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    int status;

    public String getMessage() {
        return message;
    }

    public Order getOrder() {
        return order;
    }

    public PgResponse getPg_response() {
        return pg_response;
    }

    public RazorpayResponse getRp_response() {
        return rp_response;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPg_response(PgResponse pg_response) {
        this.pg_response = pg_response;
    }

    public void setRp_response(RazorpayResponse rp_response) {
        this.rp_response = rp_response;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * RazorpayResponse is package-private while getRp_response is public, so code outside
     * com.veltarel.model can receive the object but cannot declare a variable of this type.
     */
    class RazorpayResponse {
        /**
         * The three amount fields are independent ints; the class derives none of them from the
         * others and does not check that paid and due add up to amount.
         */
        int amount;
        int amount_due;
        int amount_paid;
        int attempts;
        /**
         * created_at is a long, unlike the int counters, so it can hold values beyond the int
         * range; this code does not fix its unit.
         */
        long created_at;
        String currency;
        String entity;
        String id;
        Notes notes;
        String offer_id;
        String receipt;
        String status;

        public int getAmount() {
            return amount;
        }

        public int getAmount_due() {
            return amount_due;
        }

        public int getAmount_paid() {
            return amount_paid;
        }

        public int getAttempts() {
            return attempts;
        }

        public long getCreated_at() {
            return created_at;
        }

        public String getCurrency() {
            return currency;
        }

        public String getEntity() {
            return entity;
        }

        public String getId() {
            return id;
        }

        public Notes getNotes() {
            return notes;
        }

        public String getOffer_id() {
            return offer_id;
        }

        public String getReceipt() {
            return receipt;
        }

        public String getStatus() {
            return status;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setAmount_due(int amount_due) {
            this.amount_due = amount_due;
        }

        public void setAmount_paid(int amount_paid) {
            this.amount_paid = amount_paid;
        }

        public void setAttempts(int attempts) {
            this.attempts = attempts;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNotes(Notes notes) {
            this.notes = notes;
        }

        public void setOffer_id(String offer_id) {
            this.offer_id = offer_id;
        }

        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        public void setStatus(String status) {
            this.status = status;
        }


        /**
         * Notes is an inner class of the inner class RazorpayResponse, so building one needs a
         * RazorpayResponse instance; its single user value is an int that defaults to 0.
         */
        class Notes {
            int user;

            public int getUser() {
                return user;
            }

            public void setUser(int user) {
                this.user = user;
            }
        }

    }

    /**
     * PgResponse splits its data into a Head and a Body, each null until set; like
     * RazorpayResponse, it is package-private behind a public getter.
     */
    class PgResponse {
        Body body;
        Head head;

        public Body getBody() {
            return body;
        }

        public Head getHead() {
            return head;
        }

        public void setBody(Body body) {
            this.body = body;
        }

        public void setHead(Head head) {
            this.head = head;
        }


        class Body {
            boolean authenticated;
            /**
             * The field and its getter share the name isPromoCodeValid, which Java allows; the
             * setter drops the is prefix and assigns without this, because its parameter
             * promoCodeValid does not shadow the field.
             */
            boolean isPromoCodeValid;
            ResultInfo resultInfo;
            /**
             * Nothing here copies txnToken into Order.pg_txn_token, so any link between the two
             * values is left to callers.
             */
            String txnToken;

            public ResultInfo getResultInfo() {
                return resultInfo;
            }

            public String getTxnToken() {
                return txnToken;
            }

            public boolean isAuthenticated() {
                return authenticated;
            }

            public boolean isPromoCodeValid() {
                return isPromoCodeValid;
            }

            public void setAuthenticated(boolean authenticated) {
                this.authenticated = authenticated;
            }

            public void setPromoCodeValid(boolean promoCodeValid) {
                isPromoCodeValid = promoCodeValid;
            }

            public void setResultInfo(ResultInfo resultInfo) {
                this.resultInfo = resultInfo;
            }

            public void setTxnToken(String txnToken) {
                this.txnToken = txnToken;
            }

            /**
             * ResultInfo keeps code, message and status as separate strings and interprets none of
             * them; it is nested two levels deep, so it needs a Body, which needs a PgResponse,
             * which needs an InitPayment.
             */
            class ResultInfo {
                String resultCode;
                String resultMsg;
                String resultStatus;

                public String getResultCode() {
                    return resultCode;
                }

                public String getResultMsg() {
                    return resultMsg;
                }

                public String getResultStatus() {
                    return resultStatus;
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
        }

        class Head {
            /**
             * Head stores the timestamp, signature and version as raw strings; this class does no
             * parsing or signature checking.
             */
            String responseTimestamp;
            String signature;
            String version;

            public String getResponseTimestamp() {
                return responseTimestamp;
            }

            public String getSignature() {
                return signature;
            }

            public String getVersion() {
                return version;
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

    }

    /**
     * Order is the only public nested type, so code outside the package can name it, but creating
     * one still needs an enclosing instance, as in initPayment.new Order().
     */
    public class Order {

        int company_id;
        /**
         * currency and currency_code are separate fields with no rule linking them, and each is
         * set on its own.
         */
        String currency;
        String currency_code;
        int customer_id;
        int id;
        /**
         * no_of_devices is held as a String rather than a number, so callers must parse it before
         * doing any arithmetic.
         */
        String no_of_devices;
        String notes;
        String order_at;
        String order_reference_no;
        int payment_gateway_id;
        String pg_reference_no;
        String pg_txn_token;
        int provider_id;
        String status;
        /**
         * total_amount is a double while RazorpayResponse.amount is an int; this file has no
         * conversion between the two.
         */
        double total_amount;

        public int getCompany_id() {
            return company_id;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCurrency_code() {
            return currency_code;
        }

        public int getCustomer_id() {
            return customer_id;
        }

        public int getId() {
            return id;
        }

        public String getNo_of_devices() {
            return no_of_devices;
        }

        public String getNotes() {
            return notes;
        }

        public String getOrder_at() {
            return order_at;
        }

        public String getOrder_reference_no() {
            return order_reference_no;
        }

        public int getPayment_gateway_id() {
            return payment_gateway_id;
        }

        public String getPg_reference_no() {
            return pg_reference_no;
        }

        public String getPg_txn_token() {
            return pg_txn_token;
        }

        public int getProvider_id() {
            return provider_id;
        }

        public String getStatus() {
            return status;
        }

        public double getTotal_amount() {
            return total_amount;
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
}
