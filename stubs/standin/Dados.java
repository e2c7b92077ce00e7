/*
 * Stand-in server written for this project (not the real web service): the data it answers from,
 * read from the plain text file described at the top of stubs/standin/data.txt.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Locais, restaurantes, cardápios, cupons e a versão mínima, como estão no arquivo de dados.
 */
public class Dados {

	public static class Local {
		public long id;
		public long cep;
		public String logradouro;
		public int numeroDe;
		public int numeroAte;
		public String bairro;
		public String cidade;
		public String uf;
		public double latitude;
		public double longitude;
	}

	public static class Restaurante {
		public int id;
		public String nome;
		public String tipo;
		public String descricao;
		public boolean lead;
		public boolean fechado;
		public Cardapio cardapio;
		public Local local;
		public int numero;
		public double latitude;
		public double longitude;
		public double raioKm;
		public BigDecimal taxa;
		public Integer tempo;
		public BigDecimal minimo;
		public BigDecimal precoMedio;
		public int avaliacao;
		public String telefone;
		public String logo;
		public List<Pagamento> pagamentos = new ArrayList<Pagamento>();
		public String abre;
		public String fecha;
		public Map<String, String> config = new LinkedHashMap<String, String>();
	}

	public static class Cardapio {
		public List<Categoria> categorias = new ArrayList<Categoria>();

		public Item item(String codigo) {
			for (Categoria c : categorias) {
				for (Item i : c.itens) {
					if (i.codigo.equals(codigo)) {
						return i;
					}
				}
			}
			return null;
		}
	}

	public static class Categoria {
		public String nome;
		public List<Item> itens = new ArrayList<Item>();
	}

	public static class Item {
		public String codigo;
		public String descricao;
		public String detalhes;
		public BigDecimal preco;
		public List<Grupo> grupos = new ArrayList<Grupo>();
	}

	public static class Grupo {
		public String tipo;
		public String nome;
		public int minimo;
		public int maximo;
		public List<Opcao> opcoes = new ArrayList<Opcao>();
	}

	public static class Opcao {
		public String codigo;
		public String descricao;
		public String detalhes;
		public BigDecimal preco;
	}

	public static class Cupom {
		public String codigo;
		public boolean percentual;
		public BigDecimal valor;
		public String descricao;
	}

	public static class Pagamento {
		public String codigo;
		public String tipo;
		public String descricao;
	}

	public String versaoMinima;
	public Map<String, Pagamento> pagamentos = new LinkedHashMap<String, Pagamento>();
	public Map<String, String> estados = new LinkedHashMap<String, String>();
	public Map<String, List<String>> cidades = new LinkedHashMap<String, List<String>>();
	public List<Local> locais = new ArrayList<Local>();
	public Map<Integer, Restaurante> restaurantes = new LinkedHashMap<Integer, Restaurante>();
	public Map<String, Cardapio> cardapios = new LinkedHashMap<String, Cardapio>();
	public Map<String, Cupom> cupons = new LinkedHashMap<String, Cupom>();
	public Map<String, BigDecimal> creditos = new LinkedHashMap<String, BigDecimal>();

	public static Dados carrega(String caminho) throws IOException {
		Dados d = new Dados();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(caminho), "UTF-8"));
		try {
			String linha;
			int n = 0;
			Cardapio cardapio = null;
			Categoria categoria = null;
			Item item = null;
			Grupo grupo = null;
			// Restaurants name their menu before the menu lines come, so the link is made at the end.
			Map<Restaurante, String> nomesCardapio = new LinkedHashMap<Restaurante, String>();
			while ((linha = in.readLine()) != null) {
				n++;
				linha = linha.trim();
				if (linha.length() == 0 || linha.startsWith("#")) {
					continue;
				}
				String[] c = linha.split("\\|", -1);
				for (int i = 0; i < c.length; i++) {
					c[i] = c[i].trim();
					if (c[i].equals("-")) {
						c[i] = null;
					}
				}
				try {
					String tipo = c[0];
					if (tipo.equals("VERSAO")) {
						d.versaoMinima = c[1];
					} else if (tipo.equals("PAGAMENTO")) {
						Pagamento p = new Pagamento();
						p.codigo = c[1];
						p.tipo = c[2];
						p.descricao = c[3];
						d.pagamentos.put(p.codigo, p);
					} else if (tipo.equals("ESTADO")) {
						d.estados.put(c[1], c[2]);
						d.cidades.put(c[1], new ArrayList<String>());
					} else if (tipo.equals("CIDADE")) {
						d.cidades.get(c[1]).add(c[2]);
					} else if (tipo.equals("LOCAL")) {
						Local l = new Local();
						l.id = Long.parseLong(c[1]);
						l.cep = Long.parseLong(c[2]);
						l.logradouro = c[3];
						l.numeroDe = c[4] == null ? 0 : Integer.parseInt(c[4].split("-")[0]);
						l.numeroAte = c[4] == null ? Integer.MAX_VALUE : Integer.parseInt(c[4].split("-")[1]);
						l.bairro = c[5];
						l.cidade = c[6];
						l.uf = c[7];
						l.latitude = Double.parseDouble(c[8]);
						l.longitude = Double.parseDouble(c[9]);
						d.locais.add(l);
					} else if (tipo.equals("RESTAURANTE")) {
						Restaurante r = new Restaurante();
						r.id = Integer.parseInt(c[1]);
						r.nome = c[2];
						r.tipo = c[3];
						r.descricao = c[4];
						r.lead = "LEAD".equals(c[5]);
						r.fechado = "S".equals(c[6]);
						if (c[7] != null) {
							nomesCardapio.put(r, c[7]);
						}
						r.local = d.local(Long.parseLong(c[8]));
						r.numero = Integer.parseInt(c[9]);
						r.latitude = Double.parseDouble(c[10]);
						r.longitude = Double.parseDouble(c[11]);
						r.raioKm = Double.parseDouble(c[12]);
						r.taxa = c[13] == null ? null : new BigDecimal(c[13]);
						r.tempo = c[14] == null ? null : Integer.valueOf(c[14]);
						r.minimo = c[15] == null ? null : new BigDecimal(c[15]);
						r.precoMedio = c[16] == null ? null : new BigDecimal(c[16]);
						r.avaliacao = Integer.parseInt(c[17]);
						r.telefone = c[18];
						r.logo = c[19];
						if (c[20] != null) {
							for (String codigo : c[20].split(",")) {
								r.pagamentos.add(d.pagamentos.get(codigo.trim()));
							}
						}
						r.abre = c[21].split("-")[0];
						r.fecha = c[21].split("-")[1];
						d.restaurantes.put(r.id, r);
					} else if (tipo.equals("CONFIG")) {
						d.restaurantes.get(Integer.valueOf(c[1])).config.put(c[2], c[3]);
					} else if (tipo.equals("CARDAPIO")) {
						cardapio = new Cardapio();
						d.cardapios.put(c[1], cardapio);
					} else if (tipo.equals("CATEGORIA")) {
						categoria = new Categoria();
						categoria.nome = c[1];
						cardapio.categorias.add(categoria);
					} else if (tipo.equals("ITEM")) {
						item = new Item();
						item.codigo = c[1];
						item.descricao = c[2];
						item.detalhes = c[3];
						item.preco = new BigDecimal(c[4]);
						categoria.itens.add(item);
					} else if (tipo.equals("GRUPO")) {
						grupo = new Grupo();
						grupo.tipo = c[1];
						grupo.nome = c[2];
						grupo.minimo = Integer.parseInt(c[3]);
						grupo.maximo = Integer.parseInt(c[4]);
						item.grupos.add(grupo);
					} else if (tipo.equals("OPCAO")) {
						Opcao o = new Opcao();
						o.codigo = c[1];
						o.descricao = c[2];
						o.detalhes = c[3];
						o.preco = new BigDecimal(c[4]);
						grupo.opcoes.add(o);
					} else if (tipo.equals("CUPOM")) {
						Cupom cp = new Cupom();
						cp.codigo = c[1];
						cp.percentual = "PERCENTUAL".equals(c[2]);
						cp.valor = new BigDecimal(c[3]);
						cp.descricao = c[4];
						d.cupons.put(cp.codigo.toUpperCase(), cp);
					} else if (tipo.equals("CREDITO")) {
						d.creditos.put(c[1].toLowerCase(), new BigDecimal(c[2]));
					} else {
						throw new IllegalArgumentException("tipo de registro desconhecido");
					}
				} catch (RuntimeException e) {
					throw new IOException(caminho + ":" + n + ": " + e, e);
				}
			}
			for (Map.Entry<Restaurante, String> e : nomesCardapio.entrySet()) {
				e.getKey().cardapio = d.cardapios.get(e.getValue());
			}
		} finally {
			in.close();
		}
		return d;
	}

	public Local local(long id) {
		for (Local l : locais) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	/** Distância em km entre dois pontos (fórmula de haversine). */
	public static double distanciaKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Minúsculas, sem acentos e sem espaços nas pontas, para comparar nomes digitados. */
	public static String normaliza(String s) {
		if (s == null) {
			return "";
		}
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
	}
}
