/*
 * Nested holder for a task-submission reply: Response wraps Data, Error and RequestId, and Data
 * carries only the returned TaskId. The shape matches ToTextQueryBackModel without the status,
 * result and error-message fields.
 */
package com.taltarex.yoidz.rings.entity;

public class ToTextRequestBackModel  {

    private ResponseModel Response;

    public ResponseModel getResponse() {
        return Response;
    }

    public void setResponse(ResponseModel Response) {
        this.Response = Response;
    }

    public static class ResponseModel {

        /**
         * Data and Error stay null until set, so readers check which one arrived before using it.
         */
        private DataModel Data;
        private ErrorModel Error;
        private String RequestId;

        public DataModel getData() {
            return Data;
        }

        public void setData(DataModel Data) {
            this.Data = Data;
        }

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

        public static class DataModel {

            /**
             * Held as a long that stays 0L when unset, so 0 cannot be told apart from a missing id
             * here.
             */
            private long TaskId;

            public long getTaskId() {
                return TaskId;
            }

            public void setTaskId(long TaskId) {
                this.TaskId = TaskId;
            }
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
