/*
 * Unchecked exception whose message holds an error code. getLocalizedMessage turns that code into
 * localized text through DIDErrorStrings.
 */
package com.evtetec.id.android;

public class DIDException extends RuntimeException {
	static final long serialVersionUID = 1L;
	private String diagnostics;

	public DIDException() {
		super(DIDErrorStrings.DEFAULT_ERROR);
	}

	public DIDException(String detailMessage) {
		super(detailMessage);
	}

	public DIDException(int resultCode) {
		super(DIDWebUtils.getResultCodeStr(resultCode));
	}

	public DIDException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DIDException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Only this constructor sets diagnostics. With every other constructor, getDiagnostics returns
	 * null.
	 */
	public DIDException(DIDSessionManagerFailure failure) {
		super(failure);
		this.diagnostics = failure.getDiagnostics();
	}

	public String getDiagnostics() {
		return this.diagnostics;
	}

    @Override
    public String getLocalizedMessage() {
        return DIDErrorStrings.getString(getMessage());
    }
}
