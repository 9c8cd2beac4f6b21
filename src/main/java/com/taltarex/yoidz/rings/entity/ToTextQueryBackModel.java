/*
 * Nested holder for a task-query reply. Response carries Data, which holds a task's status, result
 * text, error message and task id, along with an optional Error and a RequestId. Every field
 * starts unset, so getters return null, 0 or 0L for anything not filled.
 */
package com.taltarex.yoidz.rings.entity;

public class ToTextQueryBackModel  {

    private ResponseModel Response;

    public ResponseModel getResponse() {
        return Response;
    }

    public void setResponse(ResponseModel Response) {
        this.Response = Response;
    }

    /**
     * Data and Error are separate slots, and both stay null until set, so a reader checks each
     * rather than assuming one excludes the other.
     */
    public static class ResponseModel {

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

            private String ErrorMsg;
            private String Result;
            /**
             * Status is a bare int with no named values here; Result and ErrorMsg are plain
             * strings left null until set.
             */
            private int Status;
            /**
             * TaskId is a long, so ids beyond the int range survive; narrowing it to int would
             * truncate them.
             */
            private long TaskId;

            public String getErrorMsg() {
                return ErrorMsg;
            }

            public void setErrorMsg(String ErrorMsg) {
                this.ErrorMsg = ErrorMsg;
            }

            public String getResult() {
                return Result;
            }

            public void setResult(String Result) {
                this.Result = Result;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int Status) {
                this.Status = Status;
            }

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
