/*
 * Supplies the fixed registration web-service address; buildApiForRegistration returns it
 * unchanged, with nothing appended.
 */
package com.valtenix.services;

public class URLConnector {
	
	private static final String registartionBaseUrl="http://registration.example/web_service/registration_service.php";
	
	public String buildApiForRegistration()
	{		
		StringBuilder builder =new StringBuilder();
		builder.append(registartionBaseUrl);
		return builder.toString();
	}	
	
}
