package br.com.solvovia.ifood.webservice;

/**
 * Interface para comunicação de retorno do serviço. 
 * toda classe que ira implementa-la deve ser passada para a classe que estiver chamando o serviço para receber a resposta
 */
public interface WebServiceDelegate {
	
	/**
	 * @param o Object a ser retornado da chamado do serviço
	 */
	public abstract void receiveResponse(Object o);
	
}
