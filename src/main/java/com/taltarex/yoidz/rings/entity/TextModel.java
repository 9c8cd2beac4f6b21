/*
 * Gson-parsed reply carrying a Response with an optional Error (Code, Message) and a RequestId.
 * Field names are capitalised because Gson matches JSON keys to field names by default, so
 * renaming a field stops it from being filled.
 */
package com.taltarex.yoidz.rings.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class TextModel {

    private ResponseModel Response;
    /**
     * Returns null for an empty string, or when Gson throws after the stack trace is printed. json
     * must be non-null, because a null argument throws at isEmpty before any parsing.
     */
    public static TextModel getGsonModel(String json) {
        String jsonS = "";
        if (!(json.isEmpty())) {
            jsonS = json;
            TextModel gsonModel = null;
            try {
                gsonModel = new Gson().fromJson(jsonS, new TypeToken<TextModel>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return gsonModel;
        } else
            return null;
    }

    public ResponseModel getResponse() {
        return Response;
    }

    public void setResponse(ResponseModel Response) {
        this.Response = Response;
    }

    /**
     * Error stays null when the reply has no Error object, so callers check it before reading Code
     * or Message.
     */
    public static class ResponseModel {

        private ErrorModel Error;
        private String RequestId;

        public ErrorModel getError() {
            return Error;
        }

        public void setError(ErrorModel Error) {
            this.Error = Error;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public static class ErrorModel {

            private String Code;
            private String Message;

            public String getCode() {
                return Code;
            }

            public void setCode(String Code) {
                this.Code = Code;
            }

            public String getMessage() {
                return Message;
            }

            public void setMessage(String Message) {
                this.Message = Message;
            }
        }
    }
}
