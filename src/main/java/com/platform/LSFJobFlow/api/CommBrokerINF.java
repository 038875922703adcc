package com.platform.LSFJobFlow.api;

/**
 * The communication facility that sends one request to the server and returns its reply.
 */
interface CommBrokerINF
{
	public void setEncrypt(boolean encrypt);

	public JFCharReader sendRecv(java.util.Properties arguments) throws java.io.IOException;

	public java.io.File sendRecvByFile(java.util.Properties arguments) throws java.io.IOException;
}
